/*
 * Sends a text message by inserting a chat_messages row with chat_id, sender and body, plus
 * reply_to when replying. It then clears lastSig and reloads the room through chatRoomLoad.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import org.json.JSONObject

// On failure the optimistic pending message is dropped and the text is restored to the input.
internal suspend fun sendChatMessage(chatId: String, me: String, text: String, replyTo: JSONObject?, lastSig: MutableState<String>, group: Boolean, starredIds: MutableState<Set<String>>, err: MutableState<String>, msgs: MutableState<List<JSONObject>>, members: MutableState<List<JSONObject>>, senderProfiles: MutableState<Map<String, JSONObject>>, peerProfile: MutableState<JSONObject?>, blockedPeer: MutableState<Boolean>, peerName: MutableState<String>, peerAvatar: MutableState<String>, peerVerified: MutableState<Boolean>, peerPremium: MutableState<Boolean>, pendingId: String, input: MutableState<String>) {
    try {
        val payload = JSONObject().put("chat_id", chatId).put("sender", me).put("body", text)
        // reply_to is only set when replyTo is given; otherwise the key is absent.
        if (replyTo != null) {
            payload.put("reply_to", replyTo.str("id"))
        }
        io { Sb.insert("chat_messages", payload) }
        lastSig.value = ""
        chatRoomLoad(group, chatId, me, starredIds, lastSig, err, msgs, members, senderProfiles, peerProfile, blockedPeer, peerName, peerAvatar, peerVerified, peerPremium)
    } catch (e: Exception) {
        // Filtering by pendingId leaves every other message in msgs untouched.
        msgs.value = msgs.value.filter { it.str("id") != pendingId }
        err.value = "تعذر الإرسال"
        // Putting text back into input lets the user resend without retyping.
        input.value = text
    }
}
