package com.norvenor.seunative

import androidx.compose.runtime.MutableState

class ResendCodeRequest(
    private val email: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        Sb.resend(email.value.trim().lowercase())
    }
}
