/*
 * Indexed lazy-list item content that renders the byLecturer entry at that index as a RelatedCard
 * forwarding onOpen.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

internal fun ByLecturerItemsContent(
    byLecturer: List<JSONObject>,
    onOpen: (JSONObject) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    RelatedCard(byLecturer[index], onOpen)
}
