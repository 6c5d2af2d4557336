/*
 * Effect cleanup that detaches the listener, then releases the ExoPlayer.
 */
package com.norvenor.seunative

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class VideoPlayerDisposable(
    private val player: ExoPlayer,
    private val listener: Player.Listener
) : DisposableEffectResult {
    override fun dispose() {
        // The listener is removed before release, so events raised while releasing no longer reach
        // it.
        player.removeListener(listener)
        player.release()
    }
}
