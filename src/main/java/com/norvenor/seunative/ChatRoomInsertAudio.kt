/*
 * Deferred insert of an audio-kind chat_messages row that returns the JSONObject from Sb.insert.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class ChatRoomInsertAudio(private val chatId: String, private val me: String, private val path: String, private val ext: String, private val mime: String, private val bytes: ByteArray, private val ms: Long) : () -> JSONObject {
    /**
     * media_size is the byte count, and media_name is "voice." plus ext, for example voice.m4a.
     */
    override fun invoke(): JSONObject = Sb.insert("chat_messages", JSONObject().put("chat_id", chatId).put("sender", me).put("kind", "audio").put("media_path", path).put("media_name", "voice.$ext").put("media_mime", mime).put("media_size", bytes.size).put("duration_ms", ms))
}
