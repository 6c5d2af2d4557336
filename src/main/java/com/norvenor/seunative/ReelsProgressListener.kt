/*
 * Turns the first argument divided by the second into a fraction clamped to 0..1 in a float state,
 * so 1500 and 3000 give 0.5.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import kotlin.ranges.coerceIn

internal class ReelsProgressListener(private val prog: MutableState<Float>) : (Long, Long) -> Unit {
    // Playback fraction; 0 while the duration is not known
    override operator fun invoke(position: Long, duration: Long) { prog.value = if (duration > 0L) (position.toFloat() / duration).coerceIn(0.0f, 1.0f) else 0.0f }
}
