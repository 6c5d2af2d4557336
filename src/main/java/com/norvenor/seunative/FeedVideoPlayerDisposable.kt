/*
 * Ties an ExoPlayer's lifetime to a Compose disposable effect.
 */
package com.norvenor.seunative

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class FeedVideoPlayerDisposable(
  private val player: ExoPlayer,
) : DisposableEffectResult {
  override fun dispose() {
    // After release the player must not be used again.
    player.release()
  }
}
