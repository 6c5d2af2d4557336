/*
 * Input callback that copies each new string into code and empties otpState on every call, keeping
 * no state of its own.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

class ResetCodeEnteredHandler(
    private val code: MutableState<String>,
    private val otpState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        code.value = it
        otpState.value = ""
    }
}
