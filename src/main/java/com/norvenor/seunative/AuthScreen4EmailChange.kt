/*
 * Writes every new email text, untrimmed, into the shared email state, replacing its previous
 * value.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

// In AuthScreen
class AuthScreen4EmailChange(

    private val emailState: MutableState<String>,

    ) : (String) -> Unit {



    override operator fun invoke(it: String) { this.emailState.value = it }

}
