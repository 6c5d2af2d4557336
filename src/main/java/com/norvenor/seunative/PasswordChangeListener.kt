/*
 * Copies each password field edit into the state that the save actions read.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class PasswordChangeListener(
    private val pwDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        pwDelegate.value = it
    }
}
