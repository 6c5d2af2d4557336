/*
 * Ignores its argument and always returns null, so every item gets the same value.
 */
package com.norvenor.seunative

object ChatListNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
