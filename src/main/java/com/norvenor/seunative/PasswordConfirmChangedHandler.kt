/*
 * Input callback that writes each received string straight into pw2, replacing the old value.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

class PasswordConfirmChangedHandler(
    private val pw2: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        pw2.value = it
    }
}
