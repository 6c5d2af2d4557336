/*
 * Shows one reel video from a caller-supplied ExoPlayer and feeds the player's events back into
 * Compose state and parent callbacks. One listener per player reports buffering, sets an error
 * flag that shows a label, and turns the video size into a resize mode through reelResizeMode. The
 * AndroidView update block then pushes that mode into the PlayerView. Separate effects keyed on
 * active, paused and muted set playWhenReady and volume. While the page is active, position and
 * duration are reported every 250 ms. The player is never released here; only its listener is
 * added and removed.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.delay

/**
 * Reels video surface.
 *
 *  - Resize mode follows the video's orientation (see [reelResizeMode]).
 *  - Playback errors show an error label.
 *  - Buffering state reported to parent via onBuffering.
 */
@Composable
fun ReelsVideo(
    player: ExoPlayer,
    active: Boolean,
    paused: Boolean,
    muted: Boolean,
    onProgress: (Long, Long) -> Unit,
    onBuffering: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // FIT by default until the video size is known.
    var resizeMode by remember(player) { mutableIntStateOf(AspectRatioFrameLayout.RESIZE_MODE_FIT) }
    // Keyed on player, so only a new player clears the error; nothing else resets it.
    var hasError by remember(player) { mutableStateOf(false) }

    // Listen for buffering + errors from ExoPlayer
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // Every other state, including READY and ENDED, reports false, so any move out of
                // buffering clears the parent's indicator.
                onBuffering(state == Player.STATE_BUFFERING)
            }
            override fun onPlayerError(error: PlaybackException) {
                hasError = true
                // Clears buffering so an indicator does not stay on under the error label.
                onBuffering(false)
            }
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                // For example, 1080x1920 gives ZOOM, while 1920x1080 or 0x0 gives FIT.
                resizeMode = reelResizeMode(videoSize.width, videoSize.height)
            }
        }
        player.addListener(listener)
        // Runs on dispose or when the player changes, so an old player stops calling into stale
        // state.
        onDispose { player.removeListener(listener) }
    }

    // Plays only while the page is active and not paused
    LaunchedEffect(player, active, paused) {
        player.playWhenReady = active && !paused
    }

    // Apply mute state continuously
    LaunchedEffect(player, muted) { player.volume = if (muted) 0f else 1f }

    // Progress poller (only while this page is active)
    LaunchedEffect(player, active) {
        // active is the captured key, so when it turns false the effect restarts and the loop is
        // skipped, which stops polling.
        while (active) {
            // ExoPlayer reports an unknown duration as a negative value, and the coercion sends it
            // as 0.
            onProgress(
                player.currentPosition,
                player.duration.coerceAtLeast(0L),
            )
            delay(250)
        }
    }

    AndroidView(
        factory = { ctx ->
            PlayerView(ctx).apply {
                // Hides the built-in controls, so playback is driven only by the effects above.
                useController = false
                // The factory runs once, and later resize-mode changes reach the view through
                // update.
                this.resizeMode = resizeMode
                this.player = player
            }
        },
        modifier = modifier.fillMaxSize(),
        update = { view ->
            view.resizeMode = resizeMode
            view.player = player
        },
    )

    // Minimal error state: just a label
    if (hasError) {
        // Drawn after the AndroidView, so it sits on top of the video.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(tr("تعذر تشغيل الفيديو"), color = Color.White, fontSize = 15.sp)
        }
    }
}

/**
 * Vertical video -> ZOOM (cover/crop) so it fills the screen;
 * horizontal / square / unknown -> FIT (no cropping).
 */
fun reelResizeMode(videoWidth: Int, videoHeight: Int): Int =
    if (videoHeight > videoWidth) AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    else AspectRatioFrameLayout.RESIZE_MODE_FIT
