/*
 * A shared action that does nothing, usable as a default zero-argument callback.
 */
package com.norvenor.seunative

internal object VideoPlayerNoopAction : () -> Unit {
    override fun invoke() = Unit
}
