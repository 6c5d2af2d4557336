/*
 * Writes each new text for the fn field straight into its state, unfiltered.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

// In AuthScreen



class AuthScreen5FnChange(

    private val fnState: MutableState<String>,

) : (String) -> Unit {



    override operator fun invoke(it: String) { this.fnState.value = it }

}
