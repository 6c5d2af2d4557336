/*
 * Immutable record of one library item's display fields; subject defaults to an empty string.
 */
package com.norvenor.seunative

data class LibCard(
    val id: String,
    val title: String,
    val lecturer: String,
    val faculty: String,
    val year: String,
    val term: String,
    val video: Boolean,
    val free: Boolean,
    val allowDownload: Boolean,
    val subject: String = "",
)
