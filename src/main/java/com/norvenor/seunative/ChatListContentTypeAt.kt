/*
 * Index-based wrapper that applies the content-type function to items[index], and out-of-range
 * indexes throw.
 */
package com.norvenor.seunative

class ChatListContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items.get(index))
    }
}
