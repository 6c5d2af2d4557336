/*
 * Suspend step that hands a ResendCodeRequest to io, then sets info to a fixed message and
 * resendIn to 60.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class ResendCodeSuspend(
    private val email: MutableState<String>,
    private val info: MutableState<String>,
    private val resendIn: MutableIntState
) : suspend () -> Unit {
    override suspend fun invoke() {
        // If io throws, the next two lines never run.
        io(ResendCodeRequest(email))
        info.value = "تم إرسال رمز جديد"
        resendIn.intValue = 60
    }
}
