/*
 * Passes the password held in the shared state to Sb.setPassword when invoked.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class PasswordSaveAction(
    private val pwDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        Sb.setPassword(pwDelegate.value)
    }
}
