/*
 * Writes each new text for the full name field straight into its state, unfiltered.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

class SignUpFullNameChange(
    private val fnState: MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(it: String) { fnState.value = it }
}
