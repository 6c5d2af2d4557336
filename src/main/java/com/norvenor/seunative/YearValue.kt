/*
 * Picks a card's year text, used to build the year chip's options.
 */
package com.norvenor.seunative

object YearValue : (LibCard) -> String {
    override fun invoke(it: LibCard): String = it.year
}
