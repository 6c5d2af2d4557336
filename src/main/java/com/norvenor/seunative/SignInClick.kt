/*
 * Click handler for sign-in. Each tap builds a fresh SignInSubmitAction from the shared states and
 * passes its invoke reference to authScreenRun along with scope, error, info and busy.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// SignInClick — يشغّل SignInSubmitAction.
internal class SignInClick(
    private val onDone: () -> Unit,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val mode: MutableState<String>,
    private val code: MutableState<String>,
    private val resendIn: MutableIntState,
    private val info: MutableState<String>,
    private val scope: CoroutineScope,
    private val error: MutableState<String>,
    private val busy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Info goes both to the action, which sets it after a resend, and to authScreenRun.
        authScreenRun(
            scope, error, info, busy,
            SignInSubmitAction(onDone, email, password, mode, code, resendIn, info)::invoke,
        )
    }
}
