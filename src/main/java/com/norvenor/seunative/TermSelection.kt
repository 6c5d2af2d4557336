/*
 * Reports the captured filters with only the term replaced by the choice.
 */
package com.norvenor.seunative

class TermSelection(
    private val onF: (LibFilters) -> Unit,
    private val f: LibFilters,
) : (String) -> Unit {
    override fun invoke(it: String) { onF(f.copy(term = it)) }
}
