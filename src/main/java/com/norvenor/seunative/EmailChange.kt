/*
 * Copies each edit straight into the shared email state. Trimming and lowercasing happen only when
 * requests are built.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

// EmailChange — onValueChange لحقل البريد.
internal class EmailChange(
    private val email: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        email.value = value
    }
}
