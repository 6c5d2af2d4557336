/*
 * Reads everything at uri through the content resolver and closes the stream, returning null when
 * openInputStream yields null.
 */
package com.norvenor.seunative

import android.content.Context
import android.net.Uri

private class ReadAvatarBytes(
    private val context: Context,
    private val uri: Uri
) : () -> ByteArray? {

    override fun invoke(): ByteArray? {
        return context.contentResolver
            .openInputStream(uri)
            ?.use { it.readBytes() }
    }
}
