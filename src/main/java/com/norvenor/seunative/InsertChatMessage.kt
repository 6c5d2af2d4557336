/*
 * Defers a chat_messages insert that links the chat id, sender uid and body text, and returns the
 * result of Sb.insert.
 */
package com.norvenor.seunative

import org.json.JSONObject

/** Inserts one chat message. */
internal class InsertChatMessage(
    private val id: String,
    private val uid: String,
    private val text: String,
) : () -> JSONObject {
    override fun invoke(): JSONObject = Sb.insert(
        "chat_messages",
        JSONObject().put("chat_id", id).put("sender", uid).put("body", text),
    )
}
