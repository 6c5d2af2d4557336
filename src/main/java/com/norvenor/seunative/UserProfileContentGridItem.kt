/*
 * Renders one square cell of a profile post grid: the post at index i is drawn as a local bitmap,
 * a remote image or a video gradient, with a darkening overlay and badges layered on top. The
 * class is itself a composable (LazyGridItemScope, Int) function, so it can serve as lazy grid
 * item content, while items, likes and the tab state it reads are supplied at construction. Taps
 * go through PostOpenAction, which is given the post, onOpenReels and zoomPost.
 */
package com.norvenor.seunative

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import org.json.JSONObject

/**
 * Holds references only; tab and zoomPost are shared Compose state, so reading tab.intValue during
 * composition makes the cell recompose whenever the tab changes.
 */
internal class UserProfileContentGridItem(
    private val items: List<JSONObject>,
    private val onOpenReels: () -> Unit,
    private val zoomPost: MutableState<JSONObject?>,
    private val likes: Map<String, Int>,
    private val tab: MutableIntState,
) : @Composable (LazyGridItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        i: Int,
    ) {
        // i must lie within items, since List.get throws IndexOutOfBoundsException otherwise.
        val p = items.get(i)
        // Modifiers apply in order: aspectRatio(1f) makes the cell square at the width it is
        // given, the light background shows whenever no media branch draws anything, and clickable
        // covers the whole square.
        val imgModifier = Modifier
            .aspectRatio(1.0f)
            .background(Color(0xFFE6EAF2))
            .clickable(
                onClick = PostOpenAction(p, onOpenReels = onOpenReels, zoomPost = zoomPost),
            )
        Box(
            modifier = imgModifier,
            contentAlignment = Alignment.TopStart,
        ) {
            val ip = str(p, "image_path")
            // A bitmap found for this image_path takes priority over loading by URL.
            val localImg = LocalFixtureImages.current.get(ip)
            // Branches are tried in order, so a video post with an http image_path shows the
            // image, not the gradient; if none match, only the cell background remains.
            when {
                localImg != null -> {
                    Image(
                        bitmap = localImg,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
                ip.startsWith("http") -> {
                    AsyncImage(
                        model = ip,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
                str(p, "media_type") == "video" -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                brush = Brush.verticalGradient(listOf(Color(0xFF2A1E4E), Color(0xFF5A2E63))),
                            ),
                    )
                }
            }
            // Drawn after the media so it sits on top; it stays transparent for the first 110 px
            // from the top, then fades to translucent black, darkening the lower area behind the
            // likes row.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(Color.Transparent, Color(0x59000000)),
                            startY = 110.0f,
                        ),
                    ),
            )
            // Video posts get a play badge no matter which media branch was drawn.
            if (str(p, "media_type") == "video") {
                Icon(
                    imageVector = Icons.Filled.PlayArrow,
                    contentDescription = tr("\u0641\u064a\u062f\u064a\u0648"),
                    modifier = Modifier.align(Alignment.TopEnd).padding(6.dp).size(20.dp),
                    tint = Color.White,
                )
            }
            // At most one of the tab 2 and tab 3 badges can show, because tab holds a single
            // value.
            if (tab.intValue == 2) {
                Icon(
                    imageVector = Icons.Filled.Repeat,
                    contentDescription = tr("\u0625\u0639\u0627\u062f\u0629 \u0646\u0634\u0631"),
                    modifier = Modifier.align(Alignment.TopEnd).padding(6.dp).size(18.dp),
                    tint = Color.White,
                )
            }
            if (tab.intValue == 3) {
                Icon(
                    imageVector = Icons.Filled.Bookmark,
                    contentDescription = tr("\u0645\u062d\u0641\u0648\u0638"),
                    modifier = Modifier.align(Alignment.TopEnd).padding(6.dp).size(18.dp),
                    tint = Gold,
                )
            }
            // optBoolean returns false when pinned is absent or not boolean-like, so posts default
            // to unpinned; the pin only shows on tab 0.
            if (tab.intValue == 0 && p.optBoolean("pinned")) {
                Icon(
                    imageVector = Icons.Filled.PushPin,
                    contentDescription = tr("\u0645\u062b\u0628\u062a"),
                    modifier = Modifier.align(Alignment.TopStart).padding(6.dp).size(17.dp),
                    tint = Color.White,
                )
            }
            // Likes are keyed by the post's id string, and a post missing from the map counts as
            // 0, which hides the row. Example: likes containing "42" to 7 for a post with id 42
            // shows the heart and 7, unless tab is 3.
            val lc = likes.get(str(p, "id")) ?: 0
            if (lc > 0 && tab.intValue != 3) {
                Row(
                    modifier = Modifier.align(Alignment.BottomStart).padding(6.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = ReelsIcons.heartFilled,
                        contentDescription = tr("\u0625\u0639\u062c\u0627\u0628\u0627\u062a"),
                        modifier = Modifier.size(13.dp),
                        tint = Color.White,
                    )
                    Spacer(modifier = Modifier.width(3.dp))
                    Text(
                        text = lc.toString(),
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
