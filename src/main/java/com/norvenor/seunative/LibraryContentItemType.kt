/*
 * Turns a list index into a content type by passing items[index] to contentType; an out-of-range
 * index throws from List.get.
 */
package com.norvenor.seunative

import org.json.JSONObject

class LibraryContentItemType(
    private val contentType: (JSONObject) -> Any?,
    private val items: List<JSONObject>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items.get(index))
    }
}
