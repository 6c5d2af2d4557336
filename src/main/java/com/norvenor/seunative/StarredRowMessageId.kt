/*
 * Returns a list's first string; component1 throws IndexOutOfBoundsException on an empty list.
 */
package com.norvenor.seunative

internal object StarredRowMessageId : (List<String>) -> String {
    override fun invoke(it: List<String>): String {
        return it.component1()
    }
}
