/*
 * Supplies a content-type function that maps every item to null.
 */
package com.norvenor.seunative

object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
