/*
 * Saves each password edit exactly as typed, and sign-up passes it on without trimming.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

class SignUpPasswordChange(
    private val pwState: MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(it: String) { pwState.value = it }
}
