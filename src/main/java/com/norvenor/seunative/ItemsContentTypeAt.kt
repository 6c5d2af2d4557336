/*
 * Maps a list index to the content type computed for that item.
 */
package com.norvenor.seunative

class ItemsContentTypeAt(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int) = contentType(items[index])
}
