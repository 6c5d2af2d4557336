/*
 * Stores each college edit verbatim in the shared state, replacing the previous text entirely.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

class SignUpCollegeChange(
    private val colState: MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(it: String) { colState.value = it }
}
