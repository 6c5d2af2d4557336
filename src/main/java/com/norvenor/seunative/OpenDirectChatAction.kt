/*
 * Starts a direct chat with userId. It sets busy and clears msg, gets a chat id from StartDmRpc,
 * and passes it to onOpenChat with p's full_name and avatar_url. Any Exception sets msg to a
 * failure text instead.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class OpenDirectChatAction(
    private val onOpenChat: (String, String?, String?) -> Unit,
    private val p: JSONObject,
    private val busy: MutableState<Boolean>,
    private val msg: MutableState<String>,
    private val userId: String,
) {

    suspend fun run() {
        busy.value = true
        msg.value = ""
        try {
            // A null scalar becomes an empty chat id, which is still passed to onOpenChat rather
            // than treated as a failure.
            val chatId = GroupLogic.scalar(io(StartDmRpc(userId))).orEmpty()
            onOpenChat(chatId, p.str("full_name"), p.str("avatar_url"))
        } catch (_: Exception) {
            msg.value = tr("تعذر بدء المحادثة")
        }
        busy.value = false
    }
}
