/*
 * Sends a password-reset request for the entered email through authScreenRun, passing it the scope
 * and the error, info and busy states, then switches the screen into reset mode with fresh fields.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class RecoverySendCodeClick(
    private val emailState: MutableState<String>,
    private val modeState: MutableState<String>,
    private val pwState: MutableState<String>,
    private val pw2State: MutableState<String>,
    private val codeState: MutableState<String>,
    private val resendInState: MutableIntState,
    private val scope: CoroutineScope,
    private val errState: MutableState<String>,
    private val infoState: MutableState<String>,
    private val busyState: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() = authScreenRun(scope, errState, infoState, busyState) {
        // The email is trimmed and lowercased first, so surrounding spaces and capitals never
        // reach the recover call.
        io { Sb.recover(emailState.value.trim().lowercase()) }
        // Placed after the io call, so if that call throws, these fields and the mode stay as they
        // were; the resend counter restarts at 60.
        modeState.value = "reset"; pwState.value = ""; pw2State.value = ""; codeState.value = ""; resendInState.intValue = 60
    }
}
