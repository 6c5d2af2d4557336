/*
 * Puts each phone edit into its state as entered, with no digit filtering.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

class SignUpPhoneChange(
    private val phState: MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(it: String) { phState.value = it }
}
