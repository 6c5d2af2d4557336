/*
 * Loads a picked content uri fully into memory. use closes the stream after readBytes, and a null
 * stream gives null.
 */
package com.norvenor.seunative

import android.content.Context
import android.net.Uri

/** Reads all bytes of a picked content uri, or null if it can't be opened. */
internal class ReadBytes(
    private val ctx: Context,
    private val uri: Uri,
) : () -> ByteArray? {
    override fun invoke(): ByteArray? = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() }
}
