/*
 * Composable row renderer that builds a card model from the JSON item at the given index with
 * libCardOf and shows it in LibraryCardView.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import org.json.JSONObject

class LibraryContentItem(
    private val items: List<JSONObject>,
    private val onOpen: (JSONObject) -> Unit,
    private val onDownload: (JSONObject) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Both callbacks capture this item, so open and download act on the row that was rendered.
        val item: JSONObject = items.get(index)
        LibraryCardView(
            card = libCardOf(item),
            onOpen = { onOpen(item) },
            onDownload = { onDownload(item) }
        )
    }
}
