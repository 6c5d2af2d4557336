/*
 * Sets mode to "register" and empties code and err, so the switch starts without a leftover code
 * or error.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

class RegisterResetAction(
    private val mode: MutableState<String>,
    private val code: MutableState<String>,
    private val err: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        mode.value = "register"
        code.value = ""
        err.value = ""
    }
}
