/*
 * Renders one chat attachment as a fixed 76dp rounded tile, choosing in order a bundled bitmap, an
 * image fetched by URL, a play icon for videos, or a generic file icon.
 */
package com.norvenor.seunative

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.InsertDriveFile
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

// Shows a picture, a video or a file of a chat message as a small tile.
// A bundled fixture image is used when present; otherwise an image's URL is loaded in the background.
@Composable
private fun MediaTile(item: List<String>) {
    // The item is read positionally (index 1 kind, 2 path, 3 name); a missing index becomes an
    // empty string.
    val kind = item.getOrElse(1) { "" }
    val path = item.getOrElse(2) { "" }
    val name = item.getOrElse(3) { "" }
    // Fixtures are keyed with a "chat-media/" prefix, so path "a.png" looks up "chat-media/a.png".
    val fx: ImageBitmap? = localFixtureImages.current["chat-media/$path"]
    // Keying on path resets url to blank when the item changes, so the previous item's image is
    // not shown.
    var url by remember(path) { mutableStateOf("") }
    LaunchedEffect(path) {
        // Returning early leaves url blank, so only image items with no fixture and a non-blank
        // path are fetched.
        if (fx != null || kind != "image" || path.isBlank()) return@LaunchedEffect
        try {
            // If loading throws, url stays blank and the tile keeps showing the file icon.
            url = io { loadMediaUrl(path) }
        } catch (e: Exception) {
        }
    }
    Box(Modifier.size(76.dp).clip(RoundedCornerShape(12.dp)).background(Color(0xFFF3F5F9)), contentAlignment = Alignment.Center) {
        // Until its URL arrives, an image item falls through to the file icon branch.
        when {
            fx != null -> Image(fx, name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            kind == "image" && url.isNotBlank() -> AsyncImage(url, name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            kind == "video" -> Icon(Icons.Outlined.PlayCircle, tr("فيديو"), Modifier.size(28.dp), tint = Color(0xFF6B7385))
            else -> Icon(Icons.Outlined.InsertDriveFile, tr("ملف"), Modifier.size(26.dp), tint = Color(0xFF6B7385))
        }
    }
}
