/*
 * Lazy-list item that stacks the info card, the current error text and, optionally, a notes card
 * with a do-nothing action.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal fun ViewerExtrasContent(
    item: JSONObject,
    err: MutableState<String>,
): @Composable LazyItemScope.() -> Unit = {
    ViewerInfoCard(item)
    ErrorLine(err.value)
    val viewerSample = LocalViewerSample.current
    if (viewerSample != null) ViewerNotesCard(NoOpAction)
}
