/*
 * Files a report against the chat peer. It closes the confirmation first, then saves the outcome
 * text in actionMsg.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class ChatRoomReportClick(
    private val scope: CoroutineScope,
    private val askReport: MutableState<Boolean>,
    private val me: String,
    private val peerId: String,
    private val chatId: String,
    private val reason: String,
    private val actionMsg: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Closed before the network call, so the dialog does not wait on it.
        askReport.value = false
        scope.launch {
            // The success text is set only after the insert returns; any exception sets the
            // failure text instead.
            try { io { Sb.insertQuiet("reports", JSONObject().put("reporter", me).put("reported_user", peerId).put("chat_id", chatId).put("reason", reason)) }; actionMsg.value = "تم إرسال البلاغ" }
            catch (e: Exception) { actionMsg.value = "تعذّر إرسال البلاغ" }
        }
    }
}
