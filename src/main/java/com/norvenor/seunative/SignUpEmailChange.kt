/*
 * Stores each email edit unmodified, because sign-up trims and lowercases the email later when it
 * reads it.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

class SignUpEmailChange(
    private val emailState: MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(it: String) { emailState.value = it }
}
