/*
 * When invoked, asks LibraryStorage to remove path from library.
 */
package com.norvenor.seunative

internal class RemoveLibraryFile(private val path: String) : () -> Unit {
	override fun invoke() {
		LibraryStorage.remove("library", path)
	}
}
