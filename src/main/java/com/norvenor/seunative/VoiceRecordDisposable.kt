/*
 * Cleanup for a recording still running when its DisposableEffect leaves composition: the recorder
 * is stopped and released, and then file and recorder state are handed to cleanup.
 */
package com.norvenor.seunative

import android.media.MediaRecorder
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import java.io.File

// يوقف الجلسة عند إلقاء الشاشة وقت الضغط مطولاً.
internal class VoiceRecordDisposable(
    private val recording: MutableState<Boolean>,
    private val recorderState: MutableState<MediaRecorder?>,
    private val file: MutableState<File?>,
) : DisposableEffectResult {
    override fun dispose() {
        // A false flag means the gesture already finished normally, so the recorder is left alone.
        if (recording.value) {
            // Each call has its own try, so a throwing stop still lets release and cleanup run.
            try { recorderState.value?.stop() } catch (_: Exception) {}
            try { recorderState.value?.release() } catch (_: Exception) {}
            cleanup(file, recorderState)
        }
    }
}
