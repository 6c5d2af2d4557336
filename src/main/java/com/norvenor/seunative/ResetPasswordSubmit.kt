/*
 * No-argument action that calls submitCode with the shared Compose state, scope, authCtx and
 * onDone it was built with. Unlike OtpCompleteHandler, it forwards no extra string. Because the
 * MutableState objects themselves are passed, each call sees their current values, not values
 * fixed when the action was constructed.
 */
package com.norvenor.seunative

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class ResetPasswordSubmit(
    private val scope: CoroutineScope,
    private val code: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val err: MutableState<String>,
    private val info: MutableState<String>,
    private val onDone: () -> Unit,
    private val mode: MutableState<String>,
    private val email: MutableState<String>,
    private val otpState: MutableState<String>,
    private val shakeKey: MutableIntState,
    private val authCtx: Context,
    private val pending: MutableState<JSONObject?>,
    private val pw: MutableState<String>,
    private val pw2: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        submitCode(
            scope,
            code,
            busy,
            err,
            info,
            onDone,
            mode,
            email,
            otpState,
            shakeKey,
            authCtx,
            pending,
            pw,
            pw2
        )
    }
}
