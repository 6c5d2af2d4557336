/*
 * On release, calls onReply when the accumulated offset has passed 150 in either direction, then
 * clears dragging and zeroes the offset.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class SwipeReleaseReply(
    private val raw: MutableState<Float>,
    private val onReply: () -> Unit,
    private val dragging: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // For example, raw 180 or -160 triggers a reply, while exactly 150 does not.
        if (raw.value > 150f || raw.value < -150f) onReply()
        dragging.value = false
        raw.value = 0f
    }
}
