/*
 * Maps a list index to the key function's result for that item.
 */
package com.norvenor.seunative

class ItemsKeyAt(
    val key: (Any?) -> Any?,
    val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int) = key(items[index])
}
