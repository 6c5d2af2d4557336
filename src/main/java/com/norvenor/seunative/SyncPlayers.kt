/*
 * Must run in a coroutine; it brings the shared URL-to-player map in line with the pager by
 * building missing players and releasing unneeded ones.
 */
package com.norvenor.seunative

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

// Keeps players only for the current and the next page's videos.
internal suspend fun syncPlayers(
    items: List<ReelItem>,
    pager: PagerState,
    players: SnapshotStateMap<String, ExoPlayer>,
    context: Context,
) {
    // getOrNull gives one URL on the last page and none for an empty list, and the set merges two
    // pages that share a URL.
    val keep = listOfNotNull(items.getOrNull(pager.currentPage), items.getOrNull(pager.currentPage + 1))
        .map(ReelItem::videoUrl)
        .toSet()
    keep.forEach { url ->
        if (url.isNotBlank() && players[url] == null) {
            players[url] = ExoPlayer.Builder(context).build().apply {
                setMediaItem(MediaItem.fromUri(Uri.parse(url)))
                repeatMode = Player.REPEAT_MODE_ONE
                prepare()
            }
        }
    }
    // filterNot copies the keys first, so entries can be removed without changing the map during
    // iteration.
    players.keys.filterNot(keep::contains).forEach { url -> players.remove(url)?.release() }
}
