/*
 * Reads all bytes behind a URI and closes the stream; if openInputStream returns null, the result
 * is an empty array.
 */
package com.norvenor.seunative

import android.content.Context
import android.net.Uri

internal class ReadUriBytes(private val ctx: Context, 
	private val uri: Uri) : () -> ByteArray {
	override fun invoke(): ByteArray = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
}
