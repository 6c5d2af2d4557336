/*
 * Turns an item-based key function into an index-based one by reading items[index], and an
 * out-of-range index throws.
 */
package com.norvenor.seunative

class ChatListKeyAt(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items.get(index))
    }
}
