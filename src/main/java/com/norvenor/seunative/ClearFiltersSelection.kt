/*
 * Handles the all-filters chip: any chosen string resets filters to a fresh LibFilters.
 */
package com.norvenor.seunative

class ClearFiltersSelection(private val onF: (LibFilters) -> Unit) : (String) -> Unit {
    override fun invoke(it: String) { onF(LibFilters()) }
}
