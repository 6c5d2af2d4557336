/*
 * Picks a card's term text, used to build the term chip's options.
 */
package com.norvenor.seunative

object TermValue : (LibCard) -> String {
    override fun invoke(it: LibCard): String = it.term
}
