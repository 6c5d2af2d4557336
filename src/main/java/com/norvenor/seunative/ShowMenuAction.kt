/*
 * Callback that only ever sets the shared menu flag to true.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class ShowMenuAction(
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = true
    }
}
