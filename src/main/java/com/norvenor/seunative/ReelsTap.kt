/*
 * A single tap on a reel: pauses it when playing, plays it when paused.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class ReelsTap(private val paused: MutableState<Boolean>) : (Offset) -> Unit {
    override fun invoke(offset: Offset) { paused.value = !paused.value }
}
