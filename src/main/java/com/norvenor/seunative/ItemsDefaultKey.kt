/*
 * Key function that ignores its argument and always returns null.
 */
package com.norvenor.seunative

object ItemsDefaultKey : (Any?) -> Nothing? {
    override operator fun invoke(it: Any?) = null
}
