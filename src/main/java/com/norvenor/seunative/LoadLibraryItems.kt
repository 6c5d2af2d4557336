/*
 * Returns the college and subject fields of up to 200 library_items rows by calling Sb.get.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal object LoadLibraryItems : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> = 
        Sb.get("library_items", "select=college,subject&limit=200")
}
