/*
 * Turns a list index into an item key by passing items[index] to the key function.
 */
package com.norvenor.seunative

import org.json.JSONObject

class LibraryContentItemKey(
    private val key: (JSONObject) -> Any,
    private val items: List<JSONObject>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items.get(index))
    }
}
