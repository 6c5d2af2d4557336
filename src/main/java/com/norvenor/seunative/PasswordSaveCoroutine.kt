/*
 * Runs the password save through io and reports the result in the message state; any Exception
 * becomes the failure message.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class PasswordSaveCoroutine(
    private val pwDelegate: MutableState<String>,
    private val msgDelegate: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            io(PasswordSaveAction(pwDelegate))
            // Cleared only after a successful save, so a failed attempt keeps the typed text.
            pwDelegate.value = ""
            msgDelegate.value = "تم تغيير كلمة المرور"
        } catch (e: Exception) {
            msgDelegate.value = "تعذر التغيير"
        }
    }
}
