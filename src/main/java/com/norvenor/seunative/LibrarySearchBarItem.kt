/*
 * Wraps the search bar as the content lambda of a lazy-list item, passing the query and its change
 * callback straight through.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class LibrarySearchBarItem(
    private val q: String,
    private val onQ: (String) -> Unit,
) {
    @Composable operator fun invoke(scope: LazyItemScope) { LibrarySearchBar(q, onQ) }
}
