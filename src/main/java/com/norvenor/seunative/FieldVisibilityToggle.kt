/*
 * A click handler that inverts a shared Boolean state each time it is invoked.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

/**
 * Flips whether the field's text is shown.
 */
internal class FieldVisibilityToggle(
    private val showState: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        showState.value = !showState.value
    }
}
