/*
 * Turns a key function on items into a key function on list indices.
 */
package com.norvenor.seunative

/** Index → stable key, derived from the item at that index. */
private class ItemKeyLookup(
  private val key: (Any?) -> Any,
  private val items: List<Any?>,
) : (Int) -> Any {
  /**
   * An index outside the list's range throws from items[index].
   */
  override fun invoke(index: Int): Any = key(items[index])
}
