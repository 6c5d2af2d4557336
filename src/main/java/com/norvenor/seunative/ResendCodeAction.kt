/*
 * No-argument action that wraps email, info and resendIn in a ResendCodeSuspend and passes it to
 * run along with scope, err, info and busy. As a result, info reaches run both directly and inside
 * the suspend block.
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
        run(scope, err, info, busy, ResendCodeSuspend(email, info, resendIn))
    }
}
