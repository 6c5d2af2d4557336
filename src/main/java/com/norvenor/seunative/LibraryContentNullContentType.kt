/*
 * Function object that ignores its argument and returns null.
 */
package com.norvenor.seunative

// Content type for every library card: always null.
class LibraryContentNullContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null

}
