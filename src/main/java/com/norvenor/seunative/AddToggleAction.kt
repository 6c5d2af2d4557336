/*
 * Each call flips the shared addOpen state, so two calls restore the original value.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

// Toggles the "add member" section open or closed.
internal class AddToggleAction(private val addOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        addOpen.value = !addOpen.value
    }
}
