/*
 * No-argument action that wraps email, info and resendIn in a ResendCodeSuspend and passes it to
 * authScreenRun along with scope, err, info and busy. As a result, info reaches authScreenRun both
 * directly and inside the suspend block.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class ResendCodeAction(
    private val email: MutableState<String>,
    private val info: MutableState<String>,
    private val resendIn: MutableIntState,
    private val scope: CoroutineScope,
    private val err: MutableState<String>,
    private val busy: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        authScreenRun(scope, err, info, busy, ResendCodeSuspend(email, info, resendIn))
    }
}
