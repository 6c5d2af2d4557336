/*
 * Draws a white icon of two beamed music notes, with two stems, two slanted beams and two oval
 * heads, on a 24-unit grid scaled to the canvas; DoubleNote is that drawing as a composable.
 */
package com.norvenor.seunative

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope

private object DoubleNoteDrawer : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            // Only the width sets the scale, so with a 48px width one grid unit is 2px and each
            // stroke is 4.8px wide.
            val unit = size.width / 24f
            val sw = unit * 2.4f

            fun drawLine(x1: Float, y1: Float, x2: Float, y2: Float) {
                drawLine(Color.White, Offset(x1 * unit, y1 * unit), Offset(x2 * unit, y2 * unit), sw, StrokeCap.Round)
            }

            drawLine(8f, 18f, 8f, 5f)
            drawLine(19f, 16f, 19f, 3.5f)
            drawLine(8f, 5f, 19f, 3.5f)
            drawLine(8f, 8.5f, 19f, 7f)
            drawOval(Color.White, Offset(2.5f * unit, 15.5f * unit), Size(7f * unit, 5.5f * unit))
            drawOval(Color.White, Offset(13.5f * unit, 13.5f * unit), Size(7f * unit, 5.5f * unit))
        }
    }
}

/** The two-note icon drawn at the modifier's size (the reel's "original sound" line). */
@Composable
internal fun DoubleNote(modifier: Modifier) = Canvas(modifier, onDraw = DoubleNoteDrawer)
