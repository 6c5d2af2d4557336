/*
 * Reloads the video from pos, whose value is read when this suspend call runs, not when it was
 * scheduled.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal suspend fun retryVideoLoad(
    pos: MutableState<Long>,
    player: ExoPlayer,
    onError: (String) -> Unit,
    path: String,
    ready: MutableState<Boolean>,
    failed: MutableState<Boolean>
) = loadVideo(player, onError, path, ready, failed, pos.value)
