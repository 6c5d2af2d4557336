/*
 * Mirrors ExoPlayer events into Compose state and, on an error, chooses between reloading the
 * video and marking it failed. The retries counter is shared state that is never reset here, so it
 * caps reloads across all errors.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VideoPlayerListener(
    private val playing: MutableState<Boolean>,
    private val player: ExoPlayer,
    private val ready: MutableState<Boolean>,
    private val duration: MutableState<Long>,
    private val scope: CoroutineScope,
    private val onError: (String) -> Unit,
    private val retries: MutableState<Int>,
    private val path: String,
    private val failed: MutableState<Boolean>
) : Player.Listener {
    override fun onIsPlayingChanged(value: Boolean) {
        playing.value = value
    }

    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_READY) {
            ready.value = true
            // Clamped because an unknown duration comes back as a negative constant, which becomes
            // 0 here.
            duration.value = player.duration.coerceAtLeast(0L)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Errors without an HTTP response code map to 0.
        val code = (error.cause as? HttpDataSource.InvalidResponseCodeException)?.responseCode ?: 0
        // An expired URL is reloaded from the current position, at most twice
        if (ViewerLogic.isExpiredUrlCode(code) && retries.value < 2) {
            retries.value = retries.value + 1
            // Read before launching so the reload resumes from this point; with retries already at
            // 2, a third expired error fails instead.
            val position = player.currentPosition
            scope.launch { loadVideo(player, onError, path, ready, failed, position) }
        } else {
            failed.value = true
            onError("تعذر تشغيل الفيديو")
        }
    }
}
