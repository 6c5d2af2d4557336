/*
 * Sets the shared dragging flag to true when a drag begins, ignoring the offset. SwipeReleaseReply
 * or SwipeReset clears it.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class SwipeDragStart(private val dragging: MutableState<Boolean>) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        dragging.value = true
    }
}
