/*
 * Switches the mode state back to login and clears the error text, while the other field states
 * stay unchanged.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

class RecoveryBackToLogin(
    private val modeState: MutableState<String>,
    private val errState: MutableState<String>,
) : () -> Unit {
    override operator fun invoke() = run { modeState.value = "login"; errState.value = "" }
}
