/*
 * Resets the mode state to login and blanks the error message, leaving every other form state as
 * it is.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

class SignUpBackToLogin(
    private val modeState: MutableState<String>,
    private val errState: MutableState<String>,
) : () -> Unit {
    override operator fun invoke() = run { modeState.value = "login"; errState.value = "" }
}
