/*
 * Turns an index into the key that the key function computes from that list item.
 */
package com.norvenor.seunative

class ItemKeySelector<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {

    override fun invoke(i: Int): Any {
        return key.invoke(i, items.get(i))
    }
}
