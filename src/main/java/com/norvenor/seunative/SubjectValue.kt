/*
 * Picks a card's subject text, which supplies the subject chip's option list.
 */
package com.norvenor.seunative

object SubjectValue : (LibCard) -> String {
    override fun invoke(it: LibCard): String = it.subject
}
