/*
 * Turns the current shakeX value into a horizontal IntOffset rounded to the nearest pixel, so 3.6
 * gives (4, 0); the Density argument is unused.
 */
package com.norvenor.seunative

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

internal class OtpShakeOffset(private val shakeX: Animatable<Float, AnimationVector1D>) : (Density) -> IntOffset {
  override fun invoke(it: Density): IntOffset = IntOffset(shakeX.value.roundToInt(), 0)
}
