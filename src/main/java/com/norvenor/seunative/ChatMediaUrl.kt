/*
 * Returns Sb.signedUrl for a chat-media path, recomputed on every call.
 */
package com.norvenor.seunative

internal class ChatMediaUrl(private val path: String) : () -> String {
    override fun invoke(): String = Sb.signedUrl("chat-media", path, 60 * 60)
}
