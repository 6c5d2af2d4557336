/*
 * Maps every valid index to null, reading the item first.
 */
package com.norvenor.seunative

class ItemIndexProbe<T>(
    private val items: List<T>,
) : (Int) -> T? {

    // Reads the item at the index but reports no content type.
    override fun invoke(i: Int): T? {
        // An index outside the list still throws here.
        items.get(i)
        return null
    }
}
