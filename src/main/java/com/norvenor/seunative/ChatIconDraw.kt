/*
 * Draws a dark-ink outline icon with three parts: a head circle, a closed shoulder shape beneath
 * it, and a plus sign to the upper right. All strokes are 1.9 dp wide with round caps, and every
 * coordinate is given in dp and converted to pixels.
 */
package com.norvenor.seunative

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

private object ChatIconDraw : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val stroke = Stroke(width = canvas.run { 1.9f.dp.toPx() }, cap = StrokeCap.Round)
        val ink = Color(0xFF1B2540)
        // Head circle of radius 5.2 dp centred at (11, 9.5) dp.
        canvas.drawCircle(ink, canvas.run { 5.2f.dp.toPx() }, Offset(canvas.run { 11f.dp.toPx() }, canvas.run { 9.5f.dp.toPx() }), style = stroke)
        // The shoulders start at (3,25), rise toward y 17 through the control points, and end at
        // (19,25), where close() draws the flat bottom edge back.
        canvas.drawPath(Path().apply {
            moveTo(canvas.run { 3f.dp.toPx() }, canvas.run { 25f.dp.toPx() })
            cubicTo(canvas.run { 3f.dp.toPx() }, canvas.run { 17f.dp.toPx() }, canvas.run { 19f.dp.toPx() }, canvas.run { 17f.dp.toPx() }, canvas.run { 19f.dp.toPx() }, canvas.run { 25f.dp.toPx() })
            close()
        }, ink, style = stroke)
        // An 8 dp vertical stroke and an 8 dp horizontal stroke cross at (24,10) to form the plus
        // sign.
        canvas.drawLine(ink, Offset(canvas.run { 24f.dp.toPx() }, canvas.run { 6f.dp.toPx() }), Offset(canvas.run { 24f.dp.toPx() }, canvas.run { 14f.dp.toPx() }), canvas.run { 1.9f.dp.toPx() }, StrokeCap.Round)
        canvas.drawLine(ink, Offset(canvas.run { 20f.dp.toPx() }, canvas.run { 10f.dp.toPx() }), Offset(canvas.run { 28f.dp.toPx() }, canvas.run { 10f.dp.toPx() }), canvas.run { 1.9f.dp.toPx() }, StrokeCap.Round)
    }
}
