/*
 * Writes every new email text, untrimmed, into the shared email state, replacing its previous
 * value.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

class RecoveryEmailChange(
    private val emailState: MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(it: String) { emailState.value = it }
}
