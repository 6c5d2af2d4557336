/*
 * Sets the shared mode to "forgot" and clears the error, so a stale message does not carry into
 * the new mode.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

// ForgotClick — onClick للزر "نسيت كلمة المرور".
internal class ForgotClick(
    private val mode: MutableState<String>,
    private val error: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        mode.value = "forgot"; error.value = ""
    }
}
