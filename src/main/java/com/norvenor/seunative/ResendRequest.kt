/*
 * Packages a resend for the trimmed, lowercased email as a no-argument function for io.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class ResendRequest(
    private val email: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        Sb.resend(email.value.trim().lowercase())
    }
}
