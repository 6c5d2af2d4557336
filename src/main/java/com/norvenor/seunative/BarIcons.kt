/*
 * Defines outline icons as 24dp vector images drawn on a 24-unit viewport, all sharing one stroke
 * style. stroked turns a PathBuilder block into a single black-stroked, unfilled-looking path with
 * round caps and joins. Each icon property builds its image lazily.
 */
package com.norvenor.seunative

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

object BarIcons {
    // Builds a 24dp outline icon (round caps and joins, 1.8 stroke) from the given path.
    fun stroked(name: String, body: PathBuilder.() -> Unit): ImageVector =
        ImageVector.Builder(
            name, 24.dp, 24.dp, 24f, 24f,
        ).addPath(
            pathData = PathBuilder().apply(body).nodes,
            pathFillType = DefaultFillType,
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 1.8f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        ).build()

    /**
     * Speech bubble: two curves form the rounded body. The lines from (5.2,16.8) down to (3.8,21)
     * and back to (8.4,19) cut a tail at the lower left, and close returns the path to the top at
     * (12,2.2).
     */
    val Chat: ImageVector by lazy {
        stroked("BarChat") {
            moveTo(12f, 2.2f)
            curveTo(6.9f, 2.2f, 2.6f, 6.0f, 2.6f, 10.9f)
            curveTo(2.6f, 13.2f, 3.6f, 15.2f, 5.2f, 16.8f)
            lineTo(3.8f, 21f)
            lineTo(8.4f, 19f)
            curveTo(9.5f, 19.3f, 10.7f, 19.5f, 12f, 19.5f)
            curveTo(17.1f, 19.5f, 21.4f, 15.8f, 21.4f, 10.9f)
            curveTo(21.4f, 6.0f, 17.1f, 2.2f, 12f, 2.2f)
            close()
        }
    }

    val Home: ImageVector by lazy {
        stroked("BarHome") {
            // House outline traced clockwise from the roof peak at (12,3.8). The doorway notch
            // spans x 9.6 to 14.4 and rises to y 14.3.
            moveTo(12f, 3.8f)
            lineTo(20.2f, 10.4f)
            lineTo(20.2f, 20.3f)
            lineTo(14.4f, 20.3f)
            lineTo(14.4f, 14.3f)
            lineTo(9.6f, 14.3f)
            lineTo(9.6f, 20.3f)
            lineTo(3.8f, 20.3f)
            lineTo(3.8f, 10.4f)
            close()
        }
    }

    val Library: ImageVector by lazy {
        stroked("BarLibrary") {
            // Two open subpaths meet at (18.5,16.5), so no close() is needed. The first draws the
            // lower page edge, rounded around x 6.5. The second rises from that curve's midpoint
            // along the spine and comes back down the right edge.
            moveTo(18.5f, 16.5f)
            lineTo(8.5f, 16.5f)
            quadTo(6.5f, 16.5f, 6.5f, 18.5f)
            quadTo(6.5f, 20.5f, 8.5f, 20.5f)
            lineTo(18.5f, 20.5f)
            moveTo(6.5f, 18.5f)
            lineTo(6.5f, 5.5f)
            quadTo(6.5f, 3.5f, 8.5f, 3.5f)
            lineTo(18.5f, 3.5f)
            lineTo(18.5f, 16.5f)
        }
    }

    val Profile: ImageVector by lazy {
        stroked("BarProfile") {
            // Outer ring: four cubic curves approximate a circle of radius 9.5 centred on (12,12).
            // Each control point sits 5.25 from its end point, about 0.553 of the radius.
            moveTo(21.5f, 12f)
            curveTo(21.5f, 17.25f, 17.25f, 21.5f, 12f, 21.5f)
            curveTo(6.75f, 21.5f, 2.5f, 17.25f, 2.5f, 12f)
            curveTo(2.5f, 6.75f, 6.75f, 2.5f, 12f, 2.5f)
            curveTo(17.25f, 2.5f, 21.5f, 6.75f, 21.5f, 12f)
            close()
            // Head: the same construction with radius 3 centred on (12,9.6) and control offsets of
            // 1.66, again about 0.553 of the radius.
            moveTo(15f, 9.6f)
            curveTo(15f, 11.26f, 13.66f, 12.6f, 12f, 12.6f)
            curveTo(10.34f, 12.6f, 9f, 11.26f, 9f, 9.6f)
            curveTo(9f, 7.94f, 10.34f, 6.6f, 12f, 6.6f)
            curveTo(13.66f, 6.6f, 15f, 7.94f, 15f, 9.6f)
            close()
            // A single open curve from (5.6,18.4) to (18.4,18.4). Its control points at y 15.2 bow
            // it upward to draw the shoulders.
            moveTo(5.6f, 18.4f)
            curveTo(7.2f, 15.2f, 16.8f, 15.2f, 18.4f, 18.4f)
        }
    }

    /**
     * This list is built eagerly when the object is initialised. Because it reads every icon
     * property, the first access to anything in BarIcons forces all the lazy icons to be
     * constructed.
     */
    val all: List<ImageVector> = listOf(Chat, Home, Library, Profile)
}
