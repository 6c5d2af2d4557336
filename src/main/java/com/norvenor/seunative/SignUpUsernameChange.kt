/*
 * Copies each username edit, as typed, into the shared state, with no trimming or length limit.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

class SignUpUsernameChange(
    private val unState: MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(it: String) { unState.value = it }
}
