/*
 * Adds each drag delta to the shared offset and clamps the total, so the offset never exceeds 230
 * in either direction.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.ranges.coerceIn

internal class SwipeDragDelta(private val raw: MutableState<Float>) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, delta: Float) {
        // For example, raw 220 plus delta 30 gives 230, not 250, which still passes the 150 reply
        // threshold on release.
        raw.value = (raw.value + delta).coerceIn(-230f, 230f)
    }
}
