/*
 * Runs the premium request insert through io and reports success or failure in the shared message
 * state.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class PremiumRequestCoroutine(
    private val noteDelegate: MutableState<String>,
    private val msgDelegate: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            io(PremiumRequestInsert(noteDelegate))
            // The note state is kept after sending, unlike the password, which is cleared.
            msgDelegate.value = "تم إرسال طلب Premium"
        } catch (_: Exception) {
            msgDelegate.value = "تعذر الإرسال"
        }
    }
}
