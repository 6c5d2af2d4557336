/*
 * Submits a signup code: the email is trimmed and lowercased, and the code is only trimmed, before
 * Sb.verifyOtp.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class SubmitSignupOtpAction(private val email: MutableState<String>, private val code: MutableState<String>) : () -> Unit {
  override fun invoke(): Unit = with(email) { Sb.verifyOtp(value.trim().lowercase(), code.value.trim(), "signup") }
}
