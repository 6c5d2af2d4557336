/*
 * Writes each maj edit unchanged into its state, with no filtering or length cap.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

// In AuthScreen



class AuthScreen5MajChange(

    private val majState: MutableState<String>,

) : (String) -> Unit {



    override operator fun invoke(it: String) { this.majState.value = it }

}
