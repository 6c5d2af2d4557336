/*
 * Click handler for one playback-speed menu entry: it reports its fixed speed, then closes the
 * shared menu state.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class SpeedItemClick(
    private val onSpeed: (Float) -> Unit,
    private val speed: Float,
    private val menuOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onSpeed(speed)
        menuOpen.value = false
    }
}
