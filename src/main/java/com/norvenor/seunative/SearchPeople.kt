/*
 * Fetches profiles_public rows for the query and converts each through toPerson on every call.
 */
package com.norvenor.seunative

/** Searches the public profile directory. */
class SearchPeople(private val query: String) : () -> List<Person> {
    override fun invoke(): List<Person> {
        val rows = Sb.get("profiles_public", query)
        return rows.map { it.toPerson() }
    }
}
