/*
 * Wraps one chat-media path so a fresh signed link is built on each call.
 */
package com.norvenor.seunative

/** Returns a signed URL for a chat-media path, valid for 3600 seconds. */
class MediaTileSignedUrl(private val path: String) : () -> String {
    override fun invoke(): String = Sb.signedUrl("chat-media", path, 3600)
}
