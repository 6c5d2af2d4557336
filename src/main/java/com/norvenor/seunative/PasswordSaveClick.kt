/*
 * Checks the password length on click before launching the save coroutine in the supplied scope.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PasswordSaveClick(
    private val scope: CoroutineScope,
    private val pwDelegate: MutableState<String>,
    private val msgDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Example: a 7-character password sets the hint and launches nothing, while 8 or more
        // characters launch the save.
        if (pwDelegate.value.length < 8) {
            msgDelegate.value = "8 أحرف على الأقل"
        } else {
            scope.launch(block = PasswordSaveCoroutine(pwDelegate, msgDelegate))
        }
    }
}
