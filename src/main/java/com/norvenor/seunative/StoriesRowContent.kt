/*
 * Renders a horizontal row of story circles into a LazyListScope, with one 64dp tappable column
 * for each JSONObject in stories. Each column shows the story's media inside a gradient ring, with
 * a one-line relative-time label below it. Tapping a column writes that story's position into the
 * shared storyIndex state, so whatever composable observes that state can react. For media, a
 * matching entry in LocalFixtureImages is used first; otherwise a remote image is loaded only for
 * http image URLs, and videos get a centered play icon on top.
 */
package com.norvenor.seunative

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import org.json.JSONObject

/**
 * The order of stories sets both the order of the row and the index written to storyIndex, so
 * reordering the list changes which story a tap selects.
 */
internal class StoriesRowContent(
    private val stories: List<JSONObject>,
    private val storyIndex: MutableState<Int>
) : (LazyListScope) -> Unit {
    /**
     * With an empty stories list, items(0) emits nothing and the row is empty.
     */
    override fun invoke(lazyRow: LazyListScope) {
        lazyRow.items(stories.size) { index ->
                val story = stories[index]
                // remember(index) keeps one click lambda per position across recompositions;
                // tapping the fourth item sets storyIndex.value to 3.
                Column(
                    modifier = Modifier.width(64.dp).clickable(onClick = remember(index) { { storyIndex.value = index } }),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Because background comes before padding, the gradient shows only as a 2.5dp
                    // ring: the inner circle is 60 - 2 × 2.5 = 55dp across.
                    Box(
                        modifier = Modifier.size(60.dp).clip(CircleShape).background(Brush.sweepGradient(listOf(
                            Orange,
                            Red,
                            Orange
                        ))).padding(2.5.dp),
                        contentAlignment = Alignment.TopStart,
                        content = {
                            Box(
                                modifier = Modifier.fillMaxSize().clip(CircleShape).background(Color(0xFF2A1E4E)),
                                contentAlignment = Alignment.TopStart,
                                content = {
                                    val mediaUrl =
                                        str(story, "media_url")
                                    // Bundled fixture images take precedence over remote images
                                    LocalFixtureImages.current[mediaUrl]?.let { fixtureImage ->
                                        Image(
                                            bitmap = fixtureImage,
                                            contentDescription = null,
                                            modifier = Modifier.fillMaxSize(),
                                            contentScale = ContentScale.Crop
                                        )
                                    } ?: run {
                                        // "http" also matches "https". With no fixture and no
                                        // qualifying URL, nothing is drawn here and only the inner
                                        // fill color shows, as for a video without a fixture.
                                        if (str(story, "media_type") == "image" && mediaUrl.startsWith(
                                                "http"
                                            )
                                        ) {
                                            AsyncImage(
                                                model = mediaUrl,
                                                contentDescription = null,
                                                modifier = Modifier.fillMaxSize(),
                                                contentScale = ContentScale.Crop
                                            )
                                        }
                                    }
                                    if (str(story, "media_type") == "video") {
                                        // The label is used only as the icon's content
                                        // description, so screen readers announce it, while the
                                        // media images have null descriptions.
                                        val playLabel = tr("فيديو")
                                        // The icon is emitted after the image, so it is drawn on
                                        // top of it, centered through the Box scope's align.
                                        Icon(
                                            Icons.Filled.PlayArrow,
                                            contentDescription = playLabel,
                                            modifier = Modifier.align(Alignment.Center).size(22.dp),
                                            tint = Color.White
                                        )
                                    }
                                }
                            )
                        }
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // A single line with ellipsis keeps the label from wrapping inside the fixed
                    // 64dp column width.
                    val createdAgo = compactAgo(str(story, "created_at"))
                    Text(createdAgo, color = Color(0xFF8A93A6), fontSize = 11.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                }
            }
    }
}
