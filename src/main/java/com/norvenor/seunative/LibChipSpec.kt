/*
 * Describes a filter chip: label, current value, options, and a setter callback.
 */
package com.norvenor.seunative

data class LibChipSpec(
    val label: String,
    val value: String,
    val values: List<String>,
    val set: (String) -> Unit,
)
