/*
 * Cleans each age edit by dropping every non-digit before storing it, so "2a5x9" becomes "25".
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

class SignUpAgeChange(
    private val ageState: MutableState<String>,
) : (String) -> Unit {
    // Keeps at most two digits
    override operator fun invoke(it: String) { ageState.value = it.filter(Char::isDigit).take(2) }
}
