/*
 * Runs one press-and-hold voice recording from pointer input. It checks microphone permission,
 * starts recording, then follows the first pointer until it lifts or vanishes, and finally passes
 * the cancel flag to finishRecording. The shared MutableState values let the UI and
 * VoiceRecordDisposable see the same recorder, file and flags. startRecording, finishRecording and
 * cleanup below are the steps over those shared states.
 */
package com.norvenor.seunative

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import java.io.File
import kotlin.math.abs

// لمسة مطولة → تسجيل؛ إفلات = إرسال؛ سحب أفقي لأكثر من 80dp = إلغاء.
internal suspend fun AwaitPointerEventScope.voiceRecordGesture(
    ctx: Context,
    askPerm: ManagedActivityResultLauncher<String, Boolean>,
    file: MutableState<File?>,
    recorder: MutableState<MediaRecorder?>,
    startedAt: MutableState<Long>,
    note: MutableState<String>,
    recording: MutableState<Boolean>,
    cancelling: MutableState<Boolean>,
    elapsed: MutableState<Long>,
    onDone: State<(ByteArray, String, Long) -> Unit>,
) {
    val down = awaitFirstDown()
    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO)
        != PackageManager.PERMISSION_GRANTED
    ) {
        // The gesture ends after the permission request, so the user must press again once it is
        // granted.
        askPerm.launch(Manifest.permission.RECORD_AUDIO); return
    }
    val started = startRecording(ctx, file, recorder, startedAt)
    if (!started) { note.value = "تعذر بدء التسجيل"; return }
    recording.value = true; cancelling.value = false; elapsed.value = 0
    // Converted with the current density, so at density 3 the threshold is 240px.
    val cancelDx = 80.dp.toPx()
    while (true) {
        val ev = awaitPointerEvent()
        // If the first pointer is no longer in the event, tracking ends as if it were released.
        val ch = ev.changes.firstOrNull { it.id == down.id } ?: break
        val dx = ch.position.x - down.position.x
        // This is recomputed on every event, so sliding back within 80dp re-enables sending, and
        // vertical movement is ignored.
        cancelling.value = abs(dx) > cancelDx
        if (!ch.pressed) break
        ch.consume()
    }
    // Clearing the flag before finishing keeps VoiceRecordDisposable from stopping the same
    // recorder again.
    if (recording.value) {
        recording.value = false
        finishRecording(recorder, file, startedAt, onDone, note, !cancelling.value)
    }
}

/** Starts a MediaRecorder (AAC in MPEG-4, into a cache temp file); true once it runs. */
internal fun startRecording(ctx: Context, file: MutableState<File?>, recorder: MutableState<MediaRecorder?>, startedAt: MutableState<Long>): Boolean {
    val (f, r) = openVoiceRecorder(ctx) ?: return false
    file.value = f; recorder.value = r; startedAt.value = System.currentTimeMillis(); return true
}

/**
 * A started MediaRecorder (AAC in MPEG-4, capped at VOICE_MAX_MS) writing into a new cache temp
 * file, or null when setting it up fails; a failed setup releases the recorder and deletes its file.
 */
internal fun openVoiceRecorder(ctx: Context): Pair<File, MediaRecorder>? {
    val f = File.createTempFile("voice", ".m4a", ctx.cacheDir)
    @Suppress("DEPRECATION")   // Context constructor needs API 31
    val r = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(ctx) else MediaRecorder()
    return try {
        r.setAudioSource(MediaRecorder.AudioSource.MIC)
        r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        r.setAudioEncodingBitRate(64_000)
        r.setAudioSamplingRate(44_100)
        r.setOutputFile(f.absolutePath)
        r.setMaxDuration(VOICE_MAX_MS.toInt())
        r.prepare()
        r.start()
        f to r
    } catch (e: Exception) {
        try { r.release() } catch (_: Exception) {}
        f.delete(); null
    }
}

/** Stops the recorder; a kept note of VOICE_MIN_MS or more goes to onDone, a short one leaves a hint. */
internal fun finishRecording(recorder: MutableState<MediaRecorder?>, file: MutableState<File?>, startedAt: MutableState<Long>, onDone: State<(ByteArray, String, Long) -> Unit>, note: MutableState<String>, save: Boolean) {
    val r = recorder.value; val f = file.value
    val dur = System.currentTimeMillis() - startedAt.value
    var ok = save && dur >= VOICE_MIN_MS
    if (r != null) {
        try { r.stop() } catch (_: Exception) { ok = false }
    }
    try { r?.release() } catch (_: Exception) {}
    if (ok && f != null) {
        try { onDone.value(f.readBytes(), "audio/mp4", dur.coerceAtMost(VOICE_MAX_MS)) } catch (e: Exception) { note.value = "تعذر التسجيل" }
    } else if (save) {
        note.value = "اضغط مطولاً لتسجيل رسالة"
    }
    cleanup(file, recorder)
}

/** Deletes the temp file and drops both references; the recorder is released by the caller. */
internal fun cleanup(file: MutableState<File?>, recorder: MutableState<MediaRecorder?>) {
    try { file.value?.delete() } catch (_: Exception) {}
    file.value = null
    recorder.value = null
}
