/*
 * Reports the captured filters with only the college replaced by the choice.
 */
package com.norvenor.seunative

class CollegeSelection(
    private val onF: (LibFilters) -> Unit,
    private val f: LibFilters,
) : (String) -> Unit {
    override fun invoke(it: String) { onF(f.copy(college = it)) }
}
