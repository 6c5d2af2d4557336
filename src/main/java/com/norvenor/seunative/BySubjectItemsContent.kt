/*
 * Indexed lazy-list item content that renders the bySubject entry at that index as a RelatedCard
 * forwarding onOpen.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

internal fun BySubjectItemsContent(
    bySubject: List<JSONObject>,
    onOpen: (JSONObject) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    RelatedCard(bySubject[index], onOpen)
}
