/*
 * Runs a suspending admin action and puts either the success text or the exception message,
 * prefixed as rejected, into msg.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

/** يشغّل أمراً إدارياً ويعرض نجاحه أو رفضه. */
private suspend fun runnerRun(action: suspend () -> Unit, ok: String, msg: MutableState<String>) {
    msg.value = try {
        action()
        ok
    } catch (e: Exception) {
        "مرفوض: ${e.message ?: ""}"
    }
}
