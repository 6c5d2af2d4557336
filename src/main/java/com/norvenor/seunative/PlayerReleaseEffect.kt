/*
 * Supplies a DisposableEffect's cleanup, which runs on dispose, releases every ExoPlayer in the
 * shared map and then empties the map.
 */
package com.norvenor.seunative

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerReleaseEffect(
    private val players: SnapshotStateMap<String, ExoPlayer>,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult = scope.onDispose {
        players.values.forEach { it.release() }
        // If released players stayed in the map, syncPlayers would find them by URL and skip
        // building fresh ones.
        players.clear()
    }
}
