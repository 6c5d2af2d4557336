/*
 * A two-string callback that ignores both arguments and has no effect.
 */
package com.norvenor.seunative

internal object ChatListEmptyPair : (String, String) -> Unit {
    override fun invoke(a: String, b: String) {
    }
}
