/*
 * A double tap on a reel: likes it unless it is already liked (a double tap never unlikes) and
 * sets the burst flag that shows the heart.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class ReelsDoubleTap(private val r: ReelItem, private val onLike: (ReelItem) -> Unit, private val burst: MutableState<Boolean>) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        if (!r.liked) onLike(r)
        burst.value = true
    }
}
