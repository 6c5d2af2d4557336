/*
 * Holds one upload's path, bytes and mime type as a deferred, no-argument call to Sb.upload.
 */
package com.norvenor.seunative

internal class UploadFile(
    private val path: String,
    private val bytes: ByteArray,
    private val mime: String,
) : () -> Unit {
    override fun invoke() {
        Sb.upload("avatars", path, bytes, mime)
    }
}
