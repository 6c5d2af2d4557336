/*
 * Compose effect cleanup that releases the given VoicePlayer when its DisposableEffect leaves
 * composition.
 */
package com.norvenor.seunative

import androidx.compose.runtime.DisposableEffectResult

internal class VoiceBubbleDisposable(private val player: VoicePlayer) : DisposableEffectResult {
    override fun dispose() { player.release() }
}
