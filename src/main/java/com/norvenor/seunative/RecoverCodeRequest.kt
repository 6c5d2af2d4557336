package com.norvenor.seunative

import androidx.compose.runtime.MutableState

class RecoverCodeRequest(
    private val email: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        Sb.recover(email.value.trim().lowercase())
    }
}
