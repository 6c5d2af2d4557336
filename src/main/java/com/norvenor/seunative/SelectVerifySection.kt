/*
 * Invoking it stores "verify" in the shared section state, replacing any earlier value.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class SelectVerifySection(
    private val section: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        section.value = "verify"
    }
}
