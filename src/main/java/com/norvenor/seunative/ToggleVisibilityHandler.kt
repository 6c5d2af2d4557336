/*
 * Tap handler that flips the shared visible flag on every tap, wherever it lands.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class ToggleVisibilityHandler(
    private val visible: MutableState<Boolean>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        visible.value = !visible.value
    }
}
