/*
 * Defers uploading the given bytes, with their MIME type, to path in the "avatars" bucket through
 * Sb.upload until invoked.
 */
package com.norvenor.seunative

/** Uploads the avatar bytes to the "avatars" bucket. */
private class AvatarUpload(
    private val path: String,
    private val bytes: ByteArray,
    private val mime: String,
) : () -> Unit {
    override fun invoke() {
        Sb.upload("avatars", path, bytes, mime)
    }
}
