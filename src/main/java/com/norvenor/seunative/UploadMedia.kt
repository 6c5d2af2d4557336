/*
 * Defers a single upload of the bytes, with the given MIME type, to path in the post-media bucket.
 */
package com.norvenor.seunative

/** Uploads media bytes to the post-media bucket. */
internal class UploadMedia(
    private val path: String,
    private val bytes: ByteArray,
    private val mime: String,
) : () -> Unit {
    override fun invoke() { Sb.upload("post-media", path, bytes, mime) }
}
