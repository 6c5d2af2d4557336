/*
 * Callback that receives a completed string and hands it to submitCode together with every shared
 * Compose state, the scope, authCtx and onDone. Being a (String) -> Unit, an instance can be
 * passed wherever a one-argument lambda is expected. It keeps nothing of its own beyond these
 * constructor references.
 */
package com.norvenor.seunative

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class OtpCompleteHandler(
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
) : (String) -> Unit {
    override fun invoke(full: String) {
        // The received string goes last, after the same fourteen arguments the no-argument actions
        // pass.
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
            pw2,
            full
        )
    }
}
