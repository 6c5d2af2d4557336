/*
 * Reads all the bytes at uri into memory, or returns null if no stream opens; use closes the
 * stream either way.
 */
package com.norvenor.seunative

import android.content.Context
import android.net.Uri

internal class ReadMediaBytes(
    private val ctx: Context,
    private val uri: Uri,
) : () -> ByteArray? {
    override fun invoke(): ByteArray? = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() }
}
