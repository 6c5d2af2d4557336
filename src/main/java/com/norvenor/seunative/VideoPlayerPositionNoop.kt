/*
 * A default Long callback that drops its value and has no effect.
 */
package com.norvenor.seunative

internal object VideoPlayerPositionNoop : (Long) -> Unit {
    override fun invoke(value: Long) = Unit
}
