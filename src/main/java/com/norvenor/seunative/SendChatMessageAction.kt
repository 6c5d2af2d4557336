/*
 * Sends text to userId in two steps: get the DM chat id from StartDmRpc, then insert the message
 * into that chat. An Exception from either step sets msg to a failure text.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

private class SendChatMessageAction(
    private val userId: String,
    private val myId: String,
    private val text: String,
    private val msg: MutableState<String?>,
) {

    suspend fun run() {
        try {
            // trim strips surrounding whitespace from the rpc result before it is used as chat_id.
            val chatId = io(StartDmRpc(userId)).trim()
            io(ChatMessageInsert(chatId, myId, text))
        } catch (_: Exception) {
            msg.value = tr("تعذر إرسال الرد")
        }
    }
}
