/*
 * Reports the captured filters with only the year replaced by the choice.
 */
package com.norvenor.seunative

class YearSelection(
    private val onF: (LibFilters) -> Unit,
    private val f: LibFilters,
) : (String) -> Unit {
    override fun invoke(it: String) { onF(f.copy(year = it)) }
}
