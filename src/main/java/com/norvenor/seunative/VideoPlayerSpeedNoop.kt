/*
 * A default Float callback that ignores the given value entirely.
 */
package com.norvenor.seunative

internal object VideoPlayerSpeedNoop : (Float) -> Unit {
    override fun invoke(value: Float) = Unit
}
