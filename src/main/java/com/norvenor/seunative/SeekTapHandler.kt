/*
 * Turns a tap position into a relative seek through onSeekBy and writes a matching label into the
 * shared flash state.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SeekTapHandler(
    private val scope: PointerInputScope,
    private val onSeekBy: (Long) -> Unit,
    private val flash: MutableState<String>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Left half seeks back 10 s, right half forward 10 s.
        if (offset.x < scope.size.width / 2f) {
            onSeekBy(-10_000)
            flash.value = "-10"
        } else {
            onSeekBy(10_000)
            flash.value = "+10"
        }
    }
}
