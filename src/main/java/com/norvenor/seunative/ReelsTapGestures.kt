/*
 * Installs tap handling on a pointer input scope: a double tap goes to ReelsDoubleTap with the
 * item, like callback and burst state, and a single tap goes to ReelsTap with the paused state.
 */
package com.norvenor.seunative

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ReelsTapGestures(private val r: ReelItem, private val onLike: (ReelItem) -> Unit, private val burst: MutableState<Boolean>, private val paused: MutableState<Boolean>) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        scope.detectTapGestures(onDoubleTap = ReelsDoubleTap(r, onLike, burst), onTap = ReelsTap(paused))
    }
}
