/*
 * Click handler for sign-up that wires the shared screen states into SignUpSubmitAction. It hands
 * that action to authScreenRun together with the coroutine scope and the error, info and busy
 * states. The class holds no state of its own; every field is a reference passed in by the screen.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// SignUpSubmitClick — يشغّل SignUpSubmitAction (التسجيل).
internal class SignUpSubmitClick(
    private val onDone: () -> Unit,
    private val fullName: MutableState<String>,
    private val username: MutableState<String>,
    private val college: MutableState<String>,
    private val major: MutableState<String>,
    private val phone: MutableState<String>,
    private val password: MutableState<String>,
    private val age: MutableState<String>,
    private val email: MutableState<String>,
    private val error: MutableState<String>,
    private val mode: MutableState<String>,
    private val pending: MutableState<JSONObject?>,
    private val code: MutableState<String>,
    private val resendIn: MutableIntState,
    private val scope: CoroutineScope,
    private val info: MutableState<String>,
    private val busy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A new SignUpSubmitAction is built on every click and passed as a suspend function
        // reference. Error is given both to the action, which sets it on "exists", and to
        // authScreenRun.
        authScreenRun(
            scope, error, info, busy,
            SignUpSubmitAction(
                onDone, fullName, username, college, major, phone, password, age,
                email, error, mode, pending, code, resendIn,
            )::invoke,
        )
    }
}
