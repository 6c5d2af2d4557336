/*
 * Captures one person with the selection and query states; each call appends that person without
 * checking for duplicates, then empties the query.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

/** Adds a person to the selection and clears the search. */
internal class SelectPerson(
    private val person: Person,
    private val selected: MutableState<List<Person>>,
    private val query: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selected.value = selected.value + person
        query.value = ""
    }
}
