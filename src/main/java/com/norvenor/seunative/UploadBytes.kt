/*
 * Passes path, bytes and MIME type to Sb.upload along with the name library.
 */
package com.norvenor.seunative

internal class UploadBytes(private val path: String, 
	private val bytes: ByteArray, 
	private val mime: String) : () -> Unit {
	override fun invoke() {
		Sb.upload("library", path, bytes, mime)
	}
}
