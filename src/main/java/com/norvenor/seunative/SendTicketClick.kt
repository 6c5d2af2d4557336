/*
 * Submits a new support ticket when clicked. It first creates the ticket row, then posts the body
 * as that ticket's first message. It then clears both input fields and reloads the ticket list.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

internal class SendTicketClick(
    private val scope: CoroutineScope,
    private val subjState: MutableState<String>,
    private val bodyState: MutableState<String>,
    private val ticketsState: MutableState<List<JSONObject>>,
    private val errState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                val created = io { Sb.insert("support_tickets", JSONObject().put("user_id", Sb.uid).put("subject", subjState.value.trim())) }
                // The message insert needs this id, so it must run after ticket creation; a null
                // result throws here and reaches the catch.
                val tid = str(created!!, "id")
                io { Sb.insert("support_messages", JSONObject().put("ticket_id", tid).put("sender", Sb.uid).put("body", bodyState.value.trim())) }
                subjState.value = ""
                bodyState.value = ""
                supportLoadTickets(ticketsState, errState)
            } catch (e: Exception) { errState.value = "تعذر الإرسال" }
        }
    }
}
