/*
 * Another shared zero-argument action that does nothing when invoked.
 */
package com.norvenor.seunative

internal object VideoPlayerNoopAction2 : () -> Unit {
    override fun invoke() = Unit
}
