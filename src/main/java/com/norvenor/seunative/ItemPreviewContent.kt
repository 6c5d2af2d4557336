/*
 * Builds the lazy-list item that previews one entry inside a padded, rounded-corner box: a video
 * player when video is true, otherwise a file preview whose tap opens the file.
 */
package com.norvenor.seunative

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal fun ItemPreviewContent(
    video: Boolean,
    item: JSONObject,
    err: MutableState<String>,
    scope: CoroutineScope,
    context: Context,
): @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .clip(RoundedCornerShape(16.dp)),
        contentAlignment = Alignment.TopStart,
    ) {
        if (video) {
            // remember keyed on err keeps one LibraryErrorSetter across recompositions and builds a
            // new one only when a different error state is passed.
            VideoPlayerBlock(item, remember(err) { LibraryErrorSetter(err) })
        } else {
            // A new OpenFileAction is built on every recomposition.
            FilePreviewBlock(item, OpenFileAction(scope, context, item, err))
        }
    }
}
