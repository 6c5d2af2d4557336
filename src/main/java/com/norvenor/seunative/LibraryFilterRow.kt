/*
 * Builds a horizontally scrolling row of filter chips as a lazy-list item. A reset chip comes
 * first, then one chip per field. Each field chip takes its options from libValues over the cards
 * and its current value from f. Picking an option passes a copy of f with that one field changed
 * to onF.
 */
package com.norvenor.seunative

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class LibraryFilterRow(
    private val f: LibFilters,
    private val cards: List<LibCard>,
    private val onF: (LibFilters) -> Unit,
) {
    @Composable operator fun invoke(scope: LazyItemScope) {
        // Each setter is remembered with both onF and f as keys, so a new instance is made
        // whenever the filters change. If f were not a key, the setter would keep copying stale
        // filters and undo earlier picks.
        val specs = listOf(
            LibChipSpec(tr("الكلية"), f.college, libValues(cards, FacultyValue), remember(onF, f) { CollegeSelection(onF, f) }),
            LibChipSpec(tr("سنة"), f.year, libValues(cards, YearValue), remember(onF, f) { YearSelection(onF, f) }),
            LibChipSpec(tr("فصل"), f.term, libValues(cards, TermValue), remember(onF, f) { TermSelection(onF, f) }),
            LibChipSpec(tr("مادة"), f.type, libValues(cards, SubjectValue), remember(onF, f) { TypeSelection(onF, f) }),
        )
        Row(Modifier.fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            // The reset chip is marked selected only when f equals a fresh LibFilters(), meaning
            // no field differs from its default.
            LibraryFilterChip(tr("الكل"), "", emptyList(), f == LibFilters(), remember(onF) { ClearFiltersSelection(onF) })
            specs.forEach { s ->
                LibraryFilterChip(s.label, s.value, s.values, false, s.set)
            }
        }
    }
}
