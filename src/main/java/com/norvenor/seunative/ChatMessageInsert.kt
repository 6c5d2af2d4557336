/*
 * Builds a chat_messages row from the chat id, sender myId and body text, and on invoke passes it
 * to Sb.insert, returning that call's JSONObject.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class ChatMessageInsert(
    private val id: String,
    private val myId: String,
    private val text: String,
) : () -> JSONObject {

    override fun invoke(): JSONObject {
        val row = JSONObject().put("chat_id", id).put("sender", myId).put("body", text)
        return Sb.insert("chat_messages", row)
    }
}
