/*
 * Turns a list index into the key of items[i]; an index outside the list throws.
 */
package com.norvenor.seunative

import org.json.JSONObject

class ItemKeyOf(private val key: (JSONObject) -> Any, private val items: List<JSONObject>) : (Int) -> Any {
  override fun invoke(i: Int): Any = key(items[i])
}
