/*
 * Deferred callback that passes bytes and mime to Sb.upload under chat-media at path.
 */
package com.norvenor.seunative

internal class ChatRoomUploadMedia(private val path: String, private val bytes: ByteArray, private val mime: String) : () -> Unit {
    override fun invoke() {
        Sb.upload("chat-media", path, bytes, mime)
    }
}
