/*
 * Fetches only the id column for up to 10000 library_items rows through Sb.get.
 */
package com.norvenor.seunative

import org.json.JSONObject

object AdminScreenLoadLibraryItemIds : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> = Sb.get(
        "library_items",
        "select=id&limit=10000",
    )
}
