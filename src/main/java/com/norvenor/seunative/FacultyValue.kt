/*
 * Picks a card's faculty text, used to gather the college chip's options.
 */
package com.norvenor.seunative

object FacultyValue : (LibCard) -> String {
    override fun invoke(it: LibCard): String = it.faculty
}
