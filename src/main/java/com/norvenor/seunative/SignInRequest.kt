/*
 * Wraps a sign-in call as a no-argument function for io. The email is trimmed and lowercased, and
 * the password is sent as typed.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class SignInRequest(
    private val email: MutableState<String>,
    private val password: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        Sb.signIn(email.value.trim().lowercase(), password.value)
    }
}
