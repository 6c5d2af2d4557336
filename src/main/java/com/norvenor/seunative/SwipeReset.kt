/*
 * Clears the dragging flag and zeroes the offset; unlike SwipeReleaseReply, it never triggers a
 * reply.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class SwipeReset(
    private val dragging: MutableState<Boolean>,
    private val raw: MutableState<Float>
) : () -> Unit {
    override fun invoke() {
        dragging.value = false
        raw.value = 0f
    }
}
