/*
 * Launches a coroutine that inserts the trimmed body as a post authored by Sb.uid, running the
 * insert through io. It then writes a success or failure message into msgState.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class AdminGeneralNotificationsSendClick(private val scope: CoroutineScope, private val bodyState: MutableState<String>, private val msgState: MutableState<String>) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Posts the trimmed body; clears it on success and reports the outcome
            msgState.value = try {
                // If the insert throws, the clear on the next line is skipped, so the typed body
                // survives a failed send.
                io { Sb.insert("posts", JSONObject().put("author", Sb.uid).put("body", bodyState.value.trim()).put("kind", "post")) }
                bodyState.value = ""
                "تم الإرسال"
            } catch (e: Exception) {
                "تعذر الإرسال"
            }
        }
    }
}
