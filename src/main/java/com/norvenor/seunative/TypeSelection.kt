/*
 * Reports the captured filters with only the type field replaced by the choice.
 */
package com.norvenor.seunative

class TypeSelection(
    private val onF: (LibFilters) -> Unit,
    private val f: LibFilters,
) : (String) -> Unit {
    override fun invoke(it: String) { onF(f.copy(type = it)) }
}
