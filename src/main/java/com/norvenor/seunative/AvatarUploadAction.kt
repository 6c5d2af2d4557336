/*
 * When invoked, hands path, bytes and mime to Sb.upload under "avatars".
 */
package com.norvenor.seunative

private class AvatarUploadAction(
    private val path: String,
    private val bytes: ByteArray,
    private val mime: String
) : () -> Unit {

    override fun invoke() {
        Sb.upload(
            "avatars",
            path,
            bytes,
            mime
        )
    }
}
