/*
 * Runs the verification request insert through io and reports success or failure in the shared
 * message state.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class VerificationRequestCoroutine(
    private val noteDelegate: MutableState<String>,
    private val msgDelegate: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            io(VerificationRequestInsert(noteDelegate))
            // The note state is not cleared here, so the text stays for another send.
            msgDelegate.value = "تم إرسال طلب التوثيق"
        } catch (_: Exception) {
            msgDelegate.value = "تعذر الإرسال"
        }
    }
}
