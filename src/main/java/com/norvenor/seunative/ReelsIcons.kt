/*
 * Builds a set of 24 dp vector icons on a 24 by 24 viewport for a reels-style screen. The outline
 * icons pass their path through icon(), which gives every one the same 2-unit black stroke with
 * round caps and joins. The crown and the filled comment bubble build their own filled paths
 * instead. heart() and bookmark() are PathBuilder extensions, so any builder block can reuse those
 * shapes. Lazy properties build each vector on first read and keep it, while the filled variants
 * at the end read from TracedIcons on every access.
 */
package com.norvenor.seunative

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

object ReelsIcons {
    /**
     * Calling heart() inside the block works because the lambda's receiver is the PathBuilder that
     * icon() hands to path().
     */
    val heartOutline: ImageVector by lazy {
        icon("ReelsHeartOutline", filled = false) { heart() }
    }

    val comment: ImageVector by lazy {
        icon("ReelsComment", filled = false) {
            // The path starts at the tail tip and cuts into the bubble edge. It then sweeps a
            // near-circle of radius 8 around (12, 12) to (8.2, 19.1), and close() draws the tail's
            // second edge back to (4.3, 19.7).
            moveTo(4.3f, 19.7f)
            lineTo(5.5f, 16.3f)
            curveTo(4.5f, 15.0f, 4.0f, 13.6f, 4.0f, 12.0f)
            curveTo(4.0f, 7.6f, 7.6f, 4.0f, 12.0f, 4.0f)
            curveTo(16.4f, 4.0f, 20.0f, 7.6f, 20.0f, 12.0f)
            curveTo(20.0f, 16.4f, 16.4f, 20.0f, 12.0f, 20.0f)
            curveTo(10.6f, 20.0f, 9.3f, 19.7f, 8.2f, 19.1f)
            close()
        }
    }

    val bookmarkOutline: ImageVector by lazy {
        icon("ReelsBookmarkOutline", filled = false) { bookmark() }
    }

    private val commentLegacy: ImageVector by lazy {
        // Filled bubble with three dots.
        ImageVector.Builder(
            name = "ReelsCommentFilled", defaultWidth = 24.dp, defaultHeight = 24.dp,
            viewportWidth = 24f, viewportHeight = 24f,
        ).apply {
            val brush = SolidColor(Color.Black)
            // The even-odd rule makes each dot subpath inside the bubble cancel the fill, so the
            // dots show as holes rather than solid marks.
            path(fill = brush, fillAlpha = 1f, stroke = null, strokeAlpha = 1f,
                strokeLineWidth = 0f, strokeLineMiter = 4f,
                pathFillType = PathFillType.EvenOdd) {
                // Bubble outer + tail (combined via even-odd).
                moveTo(12f, 2.6f)
                curveTo(6.9f, 2.6f, 2.8f, 6.3f, 2.8f, 11.0f)
                curveTo(2.8f, 13.1f, 3.7f, 15.1f, 5.2f, 16.5f)
                lineTo(4.4f, 20.9f)
                lineTo(8.6f, 19.1f)
                curveTo(9.6f, 19.4f, 10.8f, 19.5f, 12f, 19.5f)
                curveTo(17.1f, 19.5f, 21.2f, 15.7f, 21.2f, 11.0f)
                curveTo(21.2f, 6.3f, 17.1f, 2.6f, 12f, 2.6f)
                close()
                // Three dots.
                for (cx in listOf(7.8f, 12f, 16.2f)) {
                    // Each dot is a 2.4-unit circle drawn as four quarter curves. For cx = 7.8 it
                    // spans x 6.6 to 9.0 and y 9.8 to 12.2.
                    moveTo(cx - 1.2f, 11f)
                    curveTo(cx - 1.2f, 10.3f, cx - 0.7f, 9.8f, cx, 9.8f)
                    curveTo(cx + 0.7f, 9.8f, cx + 1.2f, 10.3f, cx + 1.2f, 11f)
                    curveTo(cx + 1.2f, 11.7f, cx + 0.7f, 12.2f, cx, 12.2f)
                    curveTo(cx - 0.7f, 12.2f, cx - 1.2f, 11.7f, cx - 1.2f, 11f)
                    close()
                }
            }
        }.build()
    }

    val crown: ImageVector by lazy {
        ImageVector.Builder(
            name = "ReelsCrown", defaultWidth = 24.dp, defaultHeight = 24.dp,
            viewportWidth = 24f, viewportHeight = 24f,
        ).apply {
            // The crown outline has three peaks, at (2.4, 7), (12, 4) and (21.6, 7), with valleys
            // at y 10.6, and it narrows to a flat bottom at y 17.
            path(fill = SolidColor(Color.Black)) {
                moveTo(2.4f, 7.0f)
                lineTo(7.6f, 10.6f)
                lineTo(12f, 4.0f)
                lineTo(16.4f, 10.6f)
                lineTo(21.6f, 7.0f)
                lineTo(19.6f, 17.0f)
                lineTo(4.4f, 17.0f)
                close()
            }
            // Base bar.
            path(fill = SolidColor(Color.Black)) {
                moveTo(4.2f, 18.4f)
                lineTo(19.8f, 18.4f)
                lineTo(19.8f, 20.4f)
                lineTo(4.2f, 20.4f)
                close()
            }
        }.build()
    }

    // Internal builder helper.
    internal fun icon(
        name: String, filled: Boolean,
        body: PathBuilder.() -> Unit,
    ): ImageVector {
        return ImageVector.Builder(
            name = name, defaultWidth = 24.dp, defaultHeight = 24.dp,
            viewportWidth = 24f, viewportHeight = 24f,
        ).apply {
            // When filled is false the fill brush is null, so only the stroke draws and the shape
            // stays an outline.
            val fillBrush: Brush? = if (filled) SolidColor(Color.Black) else null
            path(
                fill = fillBrush, fillAlpha = 1f,
                stroke = SolidColor(Color.Black), strokeAlpha = 1f,
                strokeLineWidth = 2f, strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
                pathBuilder = body,
            )
        }.build()
    }

    /**
     * The heart is symmetric about x = 12, with its top notch at (12, 6.8) and its point at (12,
     * 20.6).
     */
    fun PathBuilder.heart() {
        moveTo(12f, 20.6f)
        curveTo(12f, 20.6f, 3f, 15f, 3f, 8.8f)
        curveTo(3f, 6.1f, 5f, 4.1f, 7.5f, 4.1f)
        curveTo(9.3f, 4.1f, 11f, 5.1f, 12f, 6.8f)
        curveTo(13f, 5.1f, 14.7f, 4.1f, 16.5f, 4.1f)
        curveTo(19f, 4.1f, 21f, 6.1f, 21f, 8.8f)
        curveTo(21f, 15f, 12f, 20.6f, 12f, 20.6f)
        close()
    }

    /**
     * The bookmark runs down both sides to y 20.4 and is cut by a V whose point is at (12, 15.2).
     */
    fun PathBuilder.bookmark() {
        moveTo(5f, 3.3f)
        horizontalLineTo(19f)
        verticalLineTo(20.4f)
        lineTo(12f, 15.2f)
        lineTo(5f, 20.4f)
        close()
    }

    /**
     * These getters have no backing field, so every read returns whatever TracedIcons holds at
     * that moment.
     */
    val heartFilled: ImageVector get() = TracedIcons.heart
    val bookmarkFilled: ImageVector get() = TracedIcons.bookmark
    val send: ImageVector get() = TracedIcons.share
    val commentFilled: ImageVector get() = TracedIcons.comment
    val more: ImageVector get() = TracedIcons.more
}
