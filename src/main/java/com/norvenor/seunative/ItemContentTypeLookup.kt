/*
 * Turns a content-type function on items into one that takes list indices.
 */
package com.norvenor.seunative

/** Index → content-type, derived from the item at that index. */
private class ItemContentTypeLookup(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  /**
   * A null result is returned as is.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
