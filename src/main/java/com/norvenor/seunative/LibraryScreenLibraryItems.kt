/*
 * Fetches library_items rows using the query string that libraryQuery builds from the current
 * search text and filters.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

import org.json.JSONObject

// LibraryScreen — تحميل مواد المكتبة بالبحث والفلاتر.
internal class LibraryScreenLibraryItems(
    private val query: MutableState<String>,
    private val filters: MutableState<LibFilters>,
) : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> {
        // The states are read at call time, not at construction, so each call sees the latest
        // values.
        return Sb.get("library_items", libraryQuery(query.value, filters.value))
    }
}
