/*
 * Library filter selections, where an empty string leaves that filter out of the query.
 */
package com.norvenor.seunative

data class LibFilters(
    val college: String = "",
    val department: String = "",
    val year: String = "",
    val term: String = "",
    val type: String = "",
)
