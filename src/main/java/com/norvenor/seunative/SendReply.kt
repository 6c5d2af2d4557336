/*
 * Posts a reply to the given ticket as the current user, then clears the reply field and reloads
 * the thread to show it.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

import org.json.JSONObject

internal class SendReply(
    private val ticket: JSONObject,
    private val bodyState: MutableState<String>,
    private val threadState: MutableState<List<JSONObject>>,
    private val errState: MutableState<String>,
) {
    suspend operator fun invoke() {
        try {
            // If this insert throws, the field is not cleared, so the typed reply survives for a
            // retry.
            io { Sb.insert("support_messages", JSONObject().put("ticket_id", str(ticket, "id")).put("sender", Sb.uid).put("body", bodyState.value.trim())) }
            bodyState.value = ""
            supportLoadThread(threadState, errState, str(ticket, "id"))
        } catch (e: Exception) { errState.value = "تعذر الإرسال" }
    }
}
