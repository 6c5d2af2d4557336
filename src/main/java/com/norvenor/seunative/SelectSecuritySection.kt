/*
 * Invoking it stores "security" in the shared section state, replacing any earlier value.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class SelectSecuritySection(
    private val section: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        section.value = "security"
    }
}
