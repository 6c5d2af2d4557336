/*
 * Builds monochrome line-art icons as Compose ImageVectors, each created lazily on first access
 * and then kept by the object. Every icon goes through stroked, which runs a PathBuilder lambda,
 * wraps the resulting nodes in one stroked path on a 24-unit viewport and builds the vector; rrect
 * is a shape helper called inside those lambdas. Because all subpaths of an icon sit in one path,
 * they share one stroke width and cap style.
 */
package com.norvenor.seunative

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

/**
 * Thin stroked line icons as ImageVectors.
 *
 *  - Single stroke (1.6 by default), round joins/caps, no fill.
 *  - All drawn on the standard 24x24 grid.
 *  - Stroked in black so callers tint with `tint = ...`.
 */
object ThinIcons {
    /**
     * The viewport and default size are both 24, so w is in viewport units and scales with the
     * icon's drawn size. No fill brush is passed, so closed subpaths are outlined only.
     */
    private fun stroked(name: String, w: Float = 1.6f, body: PathBuilder.() -> Unit) =
        ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).apply {
            addPath(
                pathData = PathBuilder().apply(body).nodes,
                stroke = SolidColor(Color.Black),
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
                strokeLineWidth = w,
            )
        }.build()

    /**
     * Traces a rounded rectangle clockwise from the start of the top edge, with each corner as a
     * quadratic curve whose control point is the sharp corner. r must be at most half of w and h.
     * For example, photo's rrect(3, 3.5, 18, 17, 2.5) starts at (5.5, 3.5), runs to (18.5, 3.5),
     * then curves to (21, 6).
     */
    private fun PathBuilder.rrect(x: Float, y: Float, w: Float, h: Float, r: Float) {
        moveTo(x + r, y)
        lineTo(x + w - r, y); quadTo(x + w, y, x + w, y + r)
        lineTo(x + w, y + h - r); quadTo(x + w, y + h, x + w - r, y + h)
        lineTo(x + r, y + h); quadTo(x, y + h, x, y + h - r)
        lineTo(x, y + r); quadTo(x, y, x + r, y)
        close()
    }

    // ── Bell ──
    val bell by lazy {
        stroked("ThinBell", w = 1.8f) {
            // Bell body
            moveTo(12f, 3.2f); lineTo(12f, 5.0f)
            // The second moveTo starts a new subpath at the stem's end; the body's last curve
            // returns to this point without close.
            moveTo(12f, 5.0f); curveTo(8.6f, 5.0f, 6.6f, 7.6f, 6.6f, 11.0f)
            lineTo(6.6f, 13.8f); curveTo(6.6f, 15.3f, 5.8f, 16.5f, 4.6f, 17.8f)
            // A straight line forms the bell's flared lower rim.
            lineTo(19.4f, 17.8f); curveTo(18.2f, 16.5f, 17.4f, 15.3f, 17.4f, 13.8f)
            lineTo(17.4f, 11.0f); curveTo(17.4f, 7.6f, 15.4f, 5.0f, 12f, 5.0f)
            // Clapper
            moveTo(10.3f, 20.6f); lineTo(13.7f, 20.6f)
        }
    }

    // ── Cog ──
    val gear by lazy {
        stroked("ThinGear", w = 2.0f) {
            // The teeth are one closed polygon; for example, the top tooth's tip runs from (9.89,
            // 1.61) to (14.11, 1.61), centred on x = 12.
            moveTo(9.18f, 4.51f); lineTo(9.89f, 1.61f); lineTo(14.11f, 1.61f)
            lineTo(14.82f, 4.51f); lineTo(15.80f, 5.42f); lineTo(17.07f, 5.82f)
            lineTo(19.94f, 4.98f); lineTo(22.05f, 8.63f); lineTo(19.89f, 10.70f)
            lineTo(19.60f, 12.00f); lineTo(19.89f, 13.30f); lineTo(22.05f, 15.37f)
            lineTo(19.94f, 19.02f); lineTo(17.07f, 18.18f); lineTo(15.80f, 18.58f)
            lineTo(14.82f, 19.49f); lineTo(14.11f, 22.39f); lineTo(9.89f, 22.39f)
            lineTo(9.18f, 19.49f); lineTo(8.20f, 18.58f); lineTo(6.93f, 18.18f)
            lineTo(4.06f, 19.02f); lineTo(1.95f, 15.37f); lineTo(4.11f, 13.30f)
            lineTo(4.40f, 12.00f); lineTo(4.11f, 10.70f); lineTo(1.95f, 8.63f)
            lineTo(4.06f, 4.98f); lineTo(6.93f, 5.82f); lineTo(8.20f, 5.42f)
            close()
            // Hub
            moveTo(14.6f, 12f); curveTo(14.6f, 13.44f, 13.44f, 14.6f, 12f, 14.6f)
            curveTo(10.56f, 14.6f, 9.4f, 13.44f, 9.4f, 12f)
            curveTo(9.4f, 10.56f, 10.56f, 9.4f, 12f, 9.4f)
            curveTo(13.44f, 9.4f, 14.6f, 10.56f, 14.6f, 12f); close()
        }
    }

    // ── Microphone ──
    val mic by lazy {
        stroked("ThinMic", w = 1.8f) {
            // Pill shape for body
            moveTo(9.5f, 6.5f); curveTo(9.5f, 4.6f, 10.6f, 3.2f, 12f, 3.2f)
            curveTo(13.4f, 3.2f, 14.5f, 4.6f, 14.5f, 6.5f)
            lineTo(14.5f, 11.5f)
            curveTo(14.5f, 13.4f, 13.4f, 14.8f, 12f, 14.8f)
            // close draws the pill's left side from (9.5, 11.5) back up to (9.5, 6.5).
            curveTo(10.6f, 14.8f, 9.5f, 13.4f, 9.5f, 11.5f); close()
            // Stand arc
            moveTo(6.2f, 11.0f); curveTo(6.2f, 14.6f, 8.6f, 17.2f, 12f, 17.2f)
            curveTo(15.4f, 17.2f, 17.8f, 14.6f, 17.8f, 11.0f)
            // Stem
            moveTo(12f, 17.2f); lineTo(12f, 20.8f)
        }
    }

    // ── Photo ──
    val photo by lazy {
        stroked("ThinPhoto") {
            rrect(3f, 3.5f, 18f, 17f, 2.5f)
            // Mountains
            moveTo(3.5f, 17f); lineTo(8.5f, 11.5f); lineTo(13f, 16f)
            lineTo(15.5f, 13.5f); lineTo(20.5f, 18.5f)
            // Sun dot
            moveTo(9.2f, 7.2f); curveTo(9.2f, 8.1f, 8.5f, 8.8f, 7.6f, 8.8f)
            curveTo(6.7f, 8.8f, 6f, 8.1f, 6f, 7.2f)
            curveTo(6f, 6.3f, 6.7f, 5.6f, 7.6f, 5.6f)
            curveTo(8.5f, 5.6f, 9.2f, 6.3f, 9.2f, 7.2f)
        }
    }

    // ── Video Camera ──
    val video by lazy {
        stroked("ThinVideo") {
            // Cam body
            rrect(2.5f, 6f, 13.5f, 12f, 2.2f)
            // Lens pointing right
            moveTo(16f, 10.5f); lineTo(21.5f, 7.5f); lineTo(21.5f, 16.5f); lineTo(16f, 13.5f)
        }
    }

    // ── Calendar Event ──
    val event by lazy {
        stroked("ThinEvent") {
            rrect(3f, 4.5f, 18f, 16.5f, 2.5f)
            // The divider at y = 9.5 meets the frame's straight sides, below the corners, which
            // end at y = 7.
            moveTo(3f, 9.5f); lineTo(21f, 9.5f)
            moveTo(8f, 2.5f); lineTo(8f, 6.5f)
            moveTo(16f, 2.5f); lineTo(16f, 6.5f)
        }
    }

    // ── Comment Bubble ──
    val comment by lazy {
        stroked("ThinComment") {
            // The bubble's tail dips from (5.6, 16.6) to the point (4.2, 20.8), then rejoins the
            // outline at (9, 18.7).
            moveTo(12f, 3f); curveTo(7f, 3f, 3f, 6.6f, 3f, 11f)
            curveTo(3f, 13.2f, 4f, 15.2f, 5.6f, 16.6f)
            lineTo(4.2f, 20.8f); lineTo(9f, 18.7f)
            curveTo(9.9f, 18.9f, 10.9f, 19f, 12f, 19f)
            curveTo(17f, 19f, 21f, 15.4f, 21f, 11f)
            curveTo(21f, 6.6f, 17f, 3f, 12f, 3f); close()
        }
    }

    // ── Share ──
    val share by lazy {
        stroked("ThinShare", w = 2.0f) {
            // Arrowhead tip at (21, 11.2); close draws the short edge from (14.5, 8.6) back to
            // (14.5, 5).
            moveTo(14.5f, 5f); lineTo(21f, 11.2f); lineTo(14.5f, 17.4f)
            lineTo(14.5f, 14f)
            curveTo(9f, 13.8f, 5.6f, 15.4f, 3.2f, 19f)
            curveTo(3.6f, 13f, 7.6f, 9.4f, 14.5f, 8.6f); close()
        }
    }

    // ── Bookmark ──
    val bookmark by lazy {
        stroked("ThinBookmark") {
            // The top corners are rounded with radius 1.5. The bottom is a notch meeting at (12,
            // 16.6).
            moveTo(6.5f, 3f); lineTo(17.5f, 3f); quadTo(19f, 3f, 19f, 4.5f)
            lineTo(19f, 21f); lineTo(12f, 16.6f); lineTo(5f, 21f); lineTo(5f, 4.5f)
            quadTo(5f, 3f, 6.5f, 3f); close()
        }
    }
}
