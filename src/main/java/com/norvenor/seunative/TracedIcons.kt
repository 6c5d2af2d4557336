/*
 * Supplies a fixed set of black Compose vector icons on 24-unit grids, most built once on first
 * read through lazy delegates. Polygon icons go through build, which turns lists of point pairs
 * into closed straight-edged subpaths filled with the even-odd rule. Bookmark and chatOutline are
 * written out directly with cubic curves; bookmark is filled with the non-zero rule and
 * chatOutline is stroked with no fill. Bell and gear are not cached here and are read from
 * ThinIcons on every access.
 */
package com.norvenor.seunative

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

object TracedIcons {

    // Each subpath is a closed polygon: the first point starts it, the rest are joined by lines.
    internal fun build(name: String, subpaths: List<List<Pair<Float, Float>>>): ImageVector =
        ImageVector.Builder(name, defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f)
            .addPath(
                pathData = PathBuilder().apply {
                    // Every subpath starts a new contour with moveTo and extends it with lineTo.
                    // Because the fill is even-odd, a point covered by two subpaths is left
                    // unfilled, so a small square listed inside a larger one comes out as a frame.
                    subpaths.forEach { points ->
                        points.forEachIndexed { index, (x, y) ->
                            if (index == 0) moveTo(x, y) else lineTo(x, y)
                        }
                        // close() draws the last edge back to the first point, so a point list
                        // does not need to repeat its start; an empty list adds only the close.
                        close()
                    }
                }.nodes,
                fill = SolidColor(Color.Black),
                fillAlpha = 1f,
                strokeAlpha = 1f,
                pathFillType = PathFillType.EvenOdd,
            )
            .build()

    // Same as build, but every point is shifted by 1 inside a 26x26 viewport to leave a margin.
    internal fun buildPadded(name: String, subpaths: List<List<Pair<Float, Float>>>): ImageVector =
        ImageVector.Builder(name, defaultWidth = 26.dp, defaultHeight = 26.dp, viewportWidth = 26f, viewportHeight = 26f)
            .addPath(
                pathData = PathBuilder().apply {
                    // A point such as (0, 0) becomes (1, 1) and (24, 24) becomes (25, 25), so a
                    // 24-unit shape gets a 1-unit border on every side. Since 26.dp spans 26
                    // units, the shape is drawn at the same scale as with build.
                    subpaths.forEach { points ->
                        points.forEachIndexed { index, (x, y) ->
                            if (index == 0) moveTo(x + 1f, y + 1f) else lineTo(x + 1f, y + 1f)
                        }
                        // As in build, every subpath is closed on its own, so subpaths never join
                        // one another.
                        close()
                    }
                }.nodes,
                fill = SolidColor(Color.Black),
                fillAlpha = 1f,
                strokeAlpha = 1f,
                pathFillType = PathFillType.EvenOdd,
            )
            .build()

    /**
     * The lambda runs only on the first read, and later reads return the same ImageVector
     * instance.
     */
    val heart: ImageVector by lazy { TracedHeartIcon() }

    val comment: ImageVector by lazy { TracedCommentIcon() }

    val share: ImageVector by lazy { TracedShareIcon }

    /**
     * Written out directly rather than through build because its corners are cubic curves.
     */
    val bookmark: ImageVector by lazy {
        ImageVector.Builder(
            name = "TracedBookmark", defaultWidth = 24.dp, defaultHeight = 24.dp,
            viewportWidth = 24f, viewportHeight = 24f,
        ).addPath(
            pathData = PathBuilder().apply {
                // The outline runs clockwise from the top-left corner, rounding each top corner
                // with one curve, across the 3 to 21 width.
                moveTo(5.2f, 1.2f)
                lineTo(18.8f, 1.2f)
                curveTo(20f, 1.2f, 21f, 2.2f, 21f, 3.4f)
                lineTo(21f, 22.2f)
                curveTo(21f, 23.1f, 20.1f, 23.5f, 19.4f, 23f)
                // These two lines form the V notch, meeting at (12, 17.4) between the two bottom
                // tips at y 23.
                lineTo(12f, 17.4f)
                lineTo(4.6f, 23f)
                curveTo(3.9f, 23.5f, 3f, 23.1f, 3f, 22.2f)
                lineTo(3f, 3.4f)
                curveTo(3f, 2.2f, 4f, 1.2f, 5.2f, 1.2f)
                close()
            }.nodes,
            fill = SolidColor(Color.Black),
            fillAlpha = 1f,
            strokeAlpha = 1f,
            pathFillType = PathFillType.NonZero,
        )
            .build()
    }

    val more: ImageVector by lazy { TracedMoreIcon() }

    /**
     * These are getters with no backing field, so every read returns whatever ThinIcons holds at
     * that moment.
     */
    val bell: ImageVector get() = ThinIcons.bell
    val gear: ImageVector get() = ThinIcons.gear

    // An eight-toothed ring: the even-odd fill leaves the inner octagon open.
    val oldGear: ImageVector by lazy {
        build("TracedOldGear", listOf(
            (0 until 16).map { i ->
                val a = Math.PI * i / 8
                val r = if (i % 2 == 0) 10.5f else 8f
                (12f + r * cos(a).toFloat()) to (12f + r * sin(a).toFloat())
            },
            (0 until 8).map { i ->
                val a = Math.PI * i / 4
                (12f + 3.5f * cos(a).toFloat()) to (12f + 3.5f * sin(a).toFloat())
            },
        ))
    }

    /**
     * A single traced polygon whose last point repeats the first, so close() adds only a
     * zero-length edge.
     */
    val chat: ImageVector by lazy {
        build(
            "TracedChat",
            listOf(
                listOf(
                    11.55f to 3.3f,
                    14.65f to 3.7f,
                    15.85f to 4.3f,
                    16.75f to 4.4f,
                    19.05f to 6.5f,
                    19.65f to 7.5f,
                    20.35f to 8.2f,
                    20.75f to 10.2f,
                    20.95f to 12.2f,
                    20.65f to 12.8f,
                    20.45f to 14.2f,
                    19.85f to 15.3f,
                    18.85f to 16.5f,
                    18.75f to 16.9f,
                    18.15f to 17.2f,
                    16.75f to 18.5f,
                    15.85f to 18.6f,
                    13.15f to 19.6f,
                    11.05f to 19.5f,
                    9.75f to 19.1f,
                    8.85f to 19.1f,
                    5.25f to 20.5f,
                    3.35f to 20.7f,
                    3.05f to 20.5f,
                    3.05f to 20.1f,
                    4.65f to 17.2f,
                    4.45f to 15.7f,
                    3.45f to 14.3f,
                    3.05f to 12.8f,
                    3.05f to 10.7f,
                    3.55f to 8.1f,
                    4.35f to 7.5f,
                    4.65f to 6.7f,
                    5.45f to 5.9f,
                    7.45f to 4.4f,
                    8.45f to 4.2f,
                    9.45f to 3.7f,
                    11.55f to 3.3f,
                ),
            ),
        )
    }

    val home: ImageVector by lazy { TracedHomeIcon() }

    val library: ImageVector by lazy { TracedLibraryIcon() }

    // A head (octagon) over shoulders (a trapezoid).
    val profile: ImageVector by lazy {
        build("TracedProfile", listOf(
            listOf(10f to 3f, 14f to 3f, 16.5f to 5.5f, 16.5f to 9.5f, 14f to 12f, 10f to 12f, 7.5f to 9.5f, 7.5f to 5.5f),
            listOf(7f to 14f, 17f to 14f, 21f to 21f, 3f to 21f),
        ))
    }

    /**
     * It has no fill, so only a 1.9-unit line along the path is drawn.
     */
    val chatOutline: ImageVector by lazy {
        ImageVector.Builder(
            name = "TracedChatOutline", defaultWidth = 24.dp, defaultHeight = 24.dp,
            viewportWidth = 24f, viewportHeight = 24f,
        ).addPath(
            pathData = PathBuilder().apply {
                moveTo(9.6f, 6.6f)
                curveTo(6.9f, 6.6f, 4.6f, 8.4f, 4.6f, 10.6f)
                curveTo(4.6f, 11.9f, 5.3f, 13f, 6.4f, 13.8f)
                // These lines form the speech tail, dropping to (5.9, 16.2) and back to (8.6, 15).
                // The round joins soften its point, and the miter limit has no effect with round
                // joins.
                lineTo(5.9f, 16.2f)
                lineTo(8.6f, 15f)
                curveTo(8.9f, 15.1f, 9.3f, 15.1f, 9.6f, 15.1f)
                curveTo(12.4f, 15.1f, 14.7f, 13.3f, 14.7f, 10.9f)
                curveTo(14.7f, 8.4f, 12.4f, 6.6f, 9.6f, 6.6f)
                close()
            }.nodes,
            fill = null,
            fillAlpha = 1f,
            stroke = SolidColor(Color.Black),
            strokeAlpha = 1f,
            strokeLineWidth = 1.9f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
            strokeLineMiter = 4f,
            pathFillType = PathFillType.NonZero,
        ).build()
    }
}
