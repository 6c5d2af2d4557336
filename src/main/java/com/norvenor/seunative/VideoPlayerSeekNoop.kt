/*
 * A default callback that takes a Long, ignores it and does nothing.
 */
package com.norvenor.seunative

internal object VideoPlayerSeekNoop : (Long) -> Unit {
    override fun invoke(value: Long) = Unit
}
