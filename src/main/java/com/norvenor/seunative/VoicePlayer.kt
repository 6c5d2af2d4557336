/*
 * Plays one voice note URL through a lazily created MediaPlayer. play goes through ensure, then
 * either resumes a prepared player or starts async preparation and swaps the prepared listener so
 * the pending speed is applied once playback begins. setSpeed records the rate and applies it only
 * while playing. release drops the player, so the next play builds and prepares a new one.
 */
package com.norvenor.seunative

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.PlaybackParams

/**
 * Voice-note playback from [url] with MediaPlayer.
 *
 * `prepareAsync` is non-blocking: `start()` + `playbackParams` are
 * deferred until `onPrepared`.
 */
class VoicePlayer(
    private val url: String,
) {
    private var mp: MediaPlayer? = null
    private var prepared = false
    private var preparing = false
    /**
     * Set by the completion listener; this class never clears it, not even in release.
     */
    var completed: Boolean = false
    private var pendingSpeed = 1f
    /**
     * Reads 0 until onPrepared has fired, because prepared is false until then.
     */
    val durationMs: Int get() = if (prepared) mp?.duration ?: 0 else 0

    private fun ensure(): MediaPlayer {
        mp?.let { return it }
        val p = MediaPlayer()
        p.setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
        )
        // A player whose source is refused is released at once, as nothing else holds it.
        try { p.setDataSource(url) } catch (e: Exception) { p.release(); throw e }
        p.setOnCompletionListener {
            completed = true
            // Rewinding after the end lets the next play start the note from the beginning.
            try { it.seekTo(0) } catch (_: Exception) {}
        }
        p.setOnPreparedListener {
            prepared = true
            it.start()
        }
        mp = p
        return p
    }

    /**
     * Start/resume with the requested speed without blocking the caller.
     * Returns false if the player could not be set up.
     */
    fun play(rate: Float): Boolean {
        return try {
            val p = ensure()
            if (prepared) {
                p.start()
                setSpeed(rate)
            } else {
                // start() and the speed are applied once preparation finishes; a play while it is
                // still running only updates the speed.
                if (!preparing) { p.prepareAsync(); preparing = true }
                pendingSpeed = rate
                // This replaces the listener set in ensure so that preparation also applies the
                // speed stored just above.
                p.setOnPreparedListener {
                    prepared = true
                    it.start()
                    setSpeed(pendingSpeed)
                }
            }
            true
        } catch (_: Exception) { false }
    }

    fun setSpeed(rate: Float) {
        pendingSpeed = rate
        try {
            val player = mp ?: return
            // While paused or unprepared, only pendingSpeed changes, and that value is applied
            // only by the prepared listener set in play.
            if (prepared && player.isPlaying) player.playbackParams = PlaybackParams().setSpeed(rate)
        } catch (_: Exception) {}
    }

    fun pause() { try { mp?.pause() } catch (_: Exception) {} }
    fun position(): Long = try { if (prepared) (mp?.currentPosition ?: 0).toLong() else 0L } catch (_: Exception) { 0L }
    /**
     * mp, prepared and preparing are reset so that a later play goes through ensure and prepareAsync
     * again.
     */
    fun release() { try { mp?.release() } catch (_: Exception) {}; mp = null; prepared = false; preparing = false }
}
