/*
 * Draws a gray magnifying-glass outline: a stroked ring and a round-capped handle, with every size
 * given in dp and converted to pixels for the scope's density.
 */
package com.norvenor.seunative

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

internal object SearchIconDraw : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val stroke = Stroke(width = canvas.run { 1.9f.dp.toPx() }, cap = StrokeCap.Round)
        canvas.drawCircle(Color(0xFF6B7380), canvas.run { 8.2f.dp.toPx() }, Offset(canvas.run { 10.5f.dp.toPx() }, canvas.run { 10.5f.dp.toPx() }), style = stroke)
        // The handle runs diagonally from (16.6,16.6) to (21.5,21.5) dp, starting just beyond the
        // ring, whose edge on that diagonal lies near 10.5 + 8.2/√2 ≈ 16.3 dp.
        canvas.drawLine(Color(0xFF6B7380), Offset(canvas.run { 16.6f.dp.toPx() }, canvas.run { 16.6f.dp.toPx() }), Offset(canvas.run { 21.5f.dp.toPx() }, canvas.run { 21.5f.dp.toPx() }), canvas.run { 1.9f.dp.toPx() }, StrokeCap.Round)
    }
}
