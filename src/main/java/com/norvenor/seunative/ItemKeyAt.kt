/*
 * Turns a per-item key function into an index-based one by looking up the item at that position.
 */
package com.norvenor.seunative

import org.json.JSONObject

/** Maps a list index to the key of the item at that index. */
class ItemKeyAt(private val key: (JSONObject) -> Any?, private val
    items: List<JSONObject>) : (Int) -> Any? {
  /**
   * An index outside items throws before key runs.
   */
  override fun invoke(i: Int): Any? {
    return key.invoke(items[i])
  }
}
