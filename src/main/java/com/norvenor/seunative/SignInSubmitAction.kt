/*
 * Attempts sign-in and calls onDone on success. An ApiError whose message mentions "not confirmed"
 * triggers a code resend and moves the screen into OTP mode with a cleared code, a 60 countdown
 * and an info prompt. Any other error is rethrown.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// SignInSubmitAction — تسجيل الدخول؛ ومع بريد غير مؤكد يُعاد إرسال الرمز.
internal class SignInSubmitAction(
    private val onDone: () -> Unit,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val mode: MutableState<String>,
    private val code: MutableState<String>,
    private val resendIn: MutableIntState,
    private val info: MutableState<String>,
) {
    suspend operator fun invoke() {
        try {
            io(SignInRequest(email, password))
            onDone()
        } catch (e: ApiError) {
            // The match ignores case, and a null message becomes empty and never matches. For
            // example, "Email not confirmed" matches.
            if ((e.message ?: "").contains("not confirmed", ignoreCase = true)) {
                // The resend runs before any state changes, so if it throws, the screen keeps its
                // current mode.
                io(ResendRequest(email))
                mode.value = "otp"
                code.value = ""
                resendIn.intValue = 60
                info.value = "أكد بريدك بالرمز"
            } else throw e
        }
    }
}
