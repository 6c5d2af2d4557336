/*
 * Turns an index into a key by looking up that item and applying the key function.
 */
package com.norvenor.seunative

// Maps a list index to the key of the item at that index.
class AdminCodesItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
