/*
 * Implements hold-to-record voice notes and their playback bubbles in Compose. VoiceRecordButton
 * checks the microphone permission on each press and starts a MediaRecorder that writes AAC into a
 * temp file in the cache directory. It tracks a sideways drag to mark cancellation, and on release
 * or at the VOICE_MAX_MS cap it passes the file bytes, "audio/mp4" and the duration to its
 * callback, then deletes the file. VoiceBubble owns one VoicePlayer per URL, polls its position
 * while playing and feeds the played fraction to VoiceWaveform, which colours a fixed set of bars.
 * voiceTime formats milliseconds as minutes and zero-padded seconds for both.
 */
package com.norvenor.seunative

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import java.io.File
import kotlinx.coroutines.delay

/* ---------- Voice Notes ----------
 * Recording uses the native MediaRecorder (mic); playback goes through VoicePlayer.
 *   Press the red mic button and HOLD to record; slide left to cancel;
 *   release sends. The waveform is drawn from a fixed bar pattern
 *   (no amplitude sampling). */
const val VOICE_MAX_MS = 5 * 60 * 1000L   // 5 minutes
/**
 * finish compares the wall-clock duration with this value, and any capture below it is discarded
 * rather than sent.
 */
const val VOICE_MIN_MS = 1000L             // shorter recordings are dropped

@Composable
internal fun VoiceRecordButton(
    onRecorded: (bytes: ByteArray, mime: String, durationMs: Long) -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector = Icons.Outlined.Mic
) {
    val ctx = LocalContext.current
    // The gesture coroutine is started once with key Unit, so it reads the callback through this
    // updated state to always reach the latest one, not the one captured at first composition.
    val onRec by rememberUpdatedState(onRecorded)
    var recording by remember { mutableStateOf(false) }
    var elapsed by remember { mutableStateOf(0L) }
    var cancelled by remember { mutableStateOf(false) }
    // recorderRef and fileRef are non-null only between a successful startRecording and cleanup;
    // startRecording, finish, the timer and the dispose handler all share them.
    var recorderRef by remember { mutableStateOf<MediaRecorder?>(null) }
    var fileRef by remember { mutableStateOf<File?>(null) }
    var recStart by remember { mutableStateOf(0L) }
    var toast by remember { mutableStateOf("") }

    // The result callback does nothing, so a grant takes effect only on the next press; the
    // gesture that asked has already returned.
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* user granted → they press again to record */ }

    // Deletes the temp file and drops both references but never releases the recorder, so callers
    // release it first (finish, onDispose).
    fun cleanup() {
        try { fileRef?.delete() } catch (_: Exception) {}
        fileRef = null
        recorderRef = null
    }

    // Returns true only after start() succeeds, and only then sets fileRef, recorderRef and
    // recStart; a failed setup leaves no state behind and deletes its own temp file.
    fun startRecording(): Boolean {
        val (f, r) = openVoiceRecorder(ctx) ?: return false
        // recStart is the wall-clock base for both the timer's elapsed value and the duration
        // that finish reports.
        fileRef = f; recorderRef = r; recStart = System.currentTimeMillis(); return true
    }

    // save=false means cancel. Duration is now minus recStart: releasing 800 ms after start gives
    // dur 800 < 1000, so ok is false, nothing is sent and, because save was true, the press-longer
    // hint is shown.
    fun finish(save: Boolean) {
        val r = recorderRef; val f = fileRef
        val dur = System.currentTimeMillis() - recStart
        var ok = save && dur >= VOICE_MIN_MS
        if (r != null) {
            // stop() throws when no usable data was captured; treating that as a failed save keeps
            // an unplayable file from being sent.
            try { r.stop() } catch (_: Exception) { ok = false /* too-short capture */ }
        }
        try { r?.release() } catch (_: Exception) {}
        if (ok && f != null) {
            try {
                val bytes = f.readBytes()   // cacheDir temp only — deleted right after
                // The reported duration is clamped, so a timer tick that lands at 300150 ms still
                // reports 300000.
                onRec(bytes, "audio/mp4", dur.coerceAtMost(VOICE_MAX_MS))
            } catch (e: Exception) { toast = "تعذر التسجيل" }
        } else if (save) {
            toast = "اضغط مطولاً لتسجيل رسالة"
        }
        // Runs on every path, so the temp file is deleted whether the bytes were delivered, the
        // read failed or the note was cancelled.
        cleanup()
    }

    // Elapsed timer while recording (stops itself at the 5-min cap → auto-send)
    LaunchedEffect(recording) {
        // Keyed on recording, so the loop starts when a press sets it true and ends on release;
        // with 200 ms ticks, elapsed can pass the cap by up to one tick before the auto-send.
        while (recording) {
            elapsed = System.currentTimeMillis() - recStart
            // Clearing recording before finish tells the still-running gesture loop, when the
            // finger lifts, that the note was already sent.
            if (elapsed >= VOICE_MAX_MS) { recording = false; finish(save = true); break }
            delay(200)
        }
    }
    DisposableEffect(Unit) {
        onDispose {
            // The recorder is released here only while still recording, because otherwise finish
            // has already released it; cleanup then deletes any leftover temp file.
            if (recording) try { recorderRef?.release() } catch (_: Exception) {}
            cleanup()
        }
    }

    // Hint + live timer beside the mic button while recording; short notes otherwise.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // While recording, a drag past the threshold replaces the hint and timer with the
        // release-to-cancel prompt.
        if (recording) {
            Text(
                if (cancelled) "اترك للإلغاء" else "‹ اسحب للإلغاء  ${voiceTime(elapsed)}",
                color = if (cancelled) Red else MaterialTheme.colorScheme.onSurface,
                fontSize = 12.sp,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp)
            )
        } else if (toast.isNotBlank()) {
            // Keyed on the text, so a new message restarts the two-second wait, and clearing it
            // removes the label.
            LaunchedEffect(toast) { delay(2000); toast = "" }
            Text(
                toast,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                fontSize = 11.sp,
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 0.dp)
            )
        }
        // Grows from 44 to 52 dp while recording and turns gray while a release would cancel.
        Box(
            modifier = Modifier
                .size(if (recording) 52.dp else 44.dp)
                .clip(CircleShape)
                .background(if (cancelled) Color.Gray else Red)
                .pointerInput(Unit) {
                    // Each press runs once through this block, and the permission check happens on
                    // every down, before any recording begins.
                    awaitEachGesture {
                        // requireUnconsumed=false lets the press be seen even if another handler
                        // has already consumed it.
                        val down = awaitFirstDown(requireUnconsumed = false)
                        val granted = ContextCompat.checkSelfPermission(
                            ctx, Manifest.permission.RECORD_AUDIO
                        ) == PackageManager.PERMISSION_GRANTED
                        if (!granted) {
                            permLauncher.launch(Manifest.permission.RECORD_AUDIO)
                            return@awaitEachGesture   // press again after granting
                        }
                        down.consume()
                        cancelled = false
                        if (!startRecording()) {
                            toast = "تعذر التسجيل"
                            return@awaitEachGesture
                        }
                        recording = true
                        elapsed = 0L
                        // Follows only the pointer that pressed; the loop ends when that pointer
                        // lifts or is missing from an event.
                        while (true) {
                            val change = awaitPointerEvent().changes
                                .firstOrNull { c -> c.id == down.id } ?: break
                            if (!change.pressed) break
                            // Positive when the finger is left of where it went down: down at
                            // x=300 and now at x=180 gives 120, which passes the 96 px threshold,
                            // so releasing cancels. Moving back under 96 undoes it.
                            val slide = down.position.x - change.position.x   // leftward drag (RTL)
                            val shouldCancel = slide > 96
                            // Writes only when the value changes, so move events don't trigger
                            // recomposition needlessly.
                            if (shouldCancel != cancelled) cancelled = shouldCancel
                            change.consume()
                        }
                        // The timer may already have auto-sent at the cap.
                        if (recording) {
                            recording = false
                            // A cancelled note calls finish(false), which releases the recorder
                            // and deletes the file without showing a toast.
                            finish(save = !cancelled)
                        }
                        // Reset after every outcome so the button returns to its normal colour.
                        cancelled = false
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            Icon(
                icon,
                "تسجيل رسالة صوتية",
                tint = Color.White,
                modifier = Modifier.size(22.dp)
            )
        }
    }
}

// Fixed bar pattern; the bars themselves show playback progress.
private val VoiceBars = listOf(.30f,.52f,.38f,.66f,.44f,.80f,.58f,.92f,.70f,1f,.62f,.84f,.48f,.72f,.40f,.60f,.34f,.54f,.42f,.62f,.30f,.50f,.36f,.56f)

/**
 * Negative input clamps to zero; 125000 ms gives 125 s, shown as 2:05, and minutes are not capped
 * at 59.
 */
fun voiceTime(ms: Long): String {
    val s = (ms / 1000).coerceAtLeast(0)
    return "%d:%02d".format(s / 60, s % 60)
}

@Composable
fun VoiceWaveform(mine: Boolean, playedFraction: Float, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val n = VoiceBars.size
        // Each bar and its following gap are equally wide, so 24 bars take 48 slots: on 240 px w
        // is 5, bars start at 2.5 and step by 10, and the last ends at 237.5, leaving half a slot
        // on each side.
        val w = size.width / (n * 2f)
        val gap = w
        var x = w / 2
        VoiceBars.forEachIndexed { i, v ->
            val h = size.height * v
            // The count of played bars is the fraction times n, truncated: 0.5 × 24 = 12, so bars
            // 0 to 11 are drawn as played.
            val isPlayed = i < (playedFraction * n).toInt()
            // Own messages use white, with lower alpha for unplayed bars; for other messages,
            // unplayed bars in the first third get a different colour from the rest.
            val c = when {
                mine && isPlayed -> Color.White
                mine -> Color.White.copy(alpha = 0.55f)
                isPlayed -> Color(0xFF9F2436)
                i < n / 3 -> Navy
                else -> Color(0xFFC9CCDA)
            }
            drawRoundRect(
                color = c,
                topLeft = Offset(x, (size.height - h) / 2),
                size = Size(w, h),
                cornerRadius = CornerRadius(w / 2)
            )
            x += w + gap
        }
    }
}

@Composable
internal fun VoiceBubble(url: String, durationMs: Long, mine: Boolean) {
    // Keyed on url, so a new URL builds a new player, and the DisposableEffect keyed on that
    // player releases the old one when the URL changes or the bubble leaves.
    val player = remember(url) { VoicePlayer(url) }
    DisposableEffect(player) { onDispose { player.release() } }
    var playing by remember { mutableStateOf(false) }
    var pos by remember { mutableStateOf(0L) }
    var speed by remember { mutableStateOf(1f) }
    var playError by remember { mutableStateOf(false) }

    // Poll position while playing; the player flips `completed` at end of stream.
    LaunchedEffect(playing) {
        // The 150 ms poll drives both the time label and the waveform progress.
        while (playing) {
            pos = player.position()
            // Completion resets pos so the label shows the full duration again, and clears the
            // flag so the next play is not stopped at once.
            if (player.completed) { playing = false; pos = 0L; player.completed = false }
            delay(150)
        }
    }

    // The player's own duration once known, else the given one.
    val knownDuration = if (player.durationMs > 0) player.durationMs.toLong() else durationMs
    val tint = if (mine) Color.White else MaterialTheme.colorScheme.onSurface
    Row(
        modifier = Modifier.widthIn(min = 216.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(if (mine) Color.White.copy(alpha = 0.25f) else Color(0xFFEDF0F9))
                    .clickable {
                        // play(speed) returns false on failure; playError then replaces the time
                        // label and playing stays false, until a later successful play clears the
                        // error.
                        if (playing) { player.pause(); playing = false }
                        else { playError = !player.play(speed); playing = !playError }
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    if (playing) Icons.Outlined.Pause else Icons.Outlined.PlayArrow,
                    if (playing) "إيقاف مؤقت" else "تشغيل",
                    modifier = Modifier.size(22.dp),
                    tint = if (mine) Color.White else Navy
                )
            }
            // Shows the live position while playing or when paused partway through, otherwise the
            // full duration.
            Text(
                if (playError) "تعذر التشغيل" else voiceTime(if (playing || pos > 0) pos else knownDuration),
                color = tint.copy(alpha = 0.8f), fontSize = 11.sp, modifier = Modifier.padding(top = 3.dp)
            )
        }
        Spacer(Modifier.width(9.dp))
        VoiceWaveform(
            mine = mine,
            playedFraction = if (knownDuration > 0) (pos.toFloat() / knownDuration).coerceIn(0f, 1f) else 0f,
            modifier = Modifier.weight(1f).height(30.dp)
        )
        Spacer(Modifier.width(9.dp))
        Text(
            when (speed) { 1f -> "1x"; 1.5f -> "1.5x"; else -> "2x" },
            modifier = Modifier
                .clip(RoundedCornerShape(9.dp))
                .background(if (mine) Color.White.copy(alpha = 0.18f) else Color(0xFFEDF0F9))
                .clickable {
                    // Cycles 1 → 1.5 → 2 → 1; the new rate goes to the player at once and is also
                    // passed to the next play call.
                    speed = when (speed) { 1f -> 1.5f; 1.5f -> 2f; else -> 1f }
                    player.setSpeed(speed)
                }
                .padding(horizontal = 8.dp, vertical = 4.dp),
            color = if (mine) Color.White else Color(0xFF6A6F80),
            fontSize = 11.sp, fontWeight = FontWeight.Bold
        )
    }
}
