/*
 * Input callback that writes each received string straight into pw, replacing the old value.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

class PasswordChangedHandler(
    private val pw: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        pw.value = it
    }
}
