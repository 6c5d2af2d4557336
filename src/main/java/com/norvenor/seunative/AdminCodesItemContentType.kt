/*
 * Turns an index into a content type by looking up that item and applying the type function.
 */
package com.norvenor.seunative

// Maps a list index to the content type of the item at that index.
class AdminCodesItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
