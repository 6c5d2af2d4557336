/*
 * Turns a per-item content-type function into an index-based one over a fixed list.
 */
package com.norvenor.seunative

import org.json.JSONObject

/** Maps a list index to the content type of the item at that index. */
class ItemContentTypeAt(private val contentType: (JSONObject) -> Any?,
    private val items: List<JSONObject>) : (Int) -> Any? {
  /**
   * An index beyond the range of items throws before contentType is called.
   */
  override fun invoke(i: Int): Any? {
    return contentType.invoke(items[i])
  }
}
