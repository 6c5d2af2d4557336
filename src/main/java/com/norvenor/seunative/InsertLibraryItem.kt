/*
 * Hands the given JSON object to Sb.insert for library_items and returns its result.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class InsertLibraryItem(private val o: JSONObject) : () -> JSONObject {
	override fun invoke(): JSONObject = Sb.insert("library_items", o)
}
