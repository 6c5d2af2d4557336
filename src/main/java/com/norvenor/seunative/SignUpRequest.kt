/*
 * Calls Sb.signUp with the trimmed, lowercased email and the raw password, and returns whatever
 * string that call yields.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

class SignUpRequest(
    private val emailState: MutableState<String>,
    private val pwState: MutableState<String>,
) : () -> String {
    override operator fun invoke(): String = Sb.signUp(emailState.value.trim().lowercase(), pwState.value)
}
