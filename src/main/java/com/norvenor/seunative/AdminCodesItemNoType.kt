/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.norvenor.seunative

// Content type for every code row: none.
object AdminCodesItemNoType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
