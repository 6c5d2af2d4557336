/*
 * Builds a 24 by 24 camera glyph as a Compose ImageVector. It is one black path made of two
 * subpaths: the body outline with a raised top tab, and an inner circle that the fill rule turns
 * into a hole.
 */
package com.norvenor.seunative

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

object CameraIcon {
    /**
     * Built once on first access and then reused, so every caller gets the same ImageVector
     * instance.
     */
    val Camera: ImageVector by lazy {
        ImageVector.Builder(
            name = "Camera",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            path(
                fill = SolidColor(Color.Black),
                pathFillType = PathFillType.EvenOdd,
            ) {
                // Camera body with a circular lens cut out by the even-odd fill.
                moveTo(9f, 2f); lineTo(7.17f, 4f); horizontalLineTo(4f)
                // Each rounded corner is a cubic curve spanning 2 units, as here from (4,4) to
                // (2,6) with control points (2.9,4) and (2,4.9).
                curveTo(2.9f, 4f, 2f, 4.9f, 2f, 6f)
                verticalLineTo(18f)
                curveTo(2f, 19.1f, 2.9f, 20f, 4f, 20f)
                horizontalLineTo(20f)
                curveTo(21.1f, 20f, 22f, 19.1f, 22f, 18f)
                verticalLineTo(6f)
                curveTo(22f, 4.9f, 21.1f, 4f, 20f, 4f)
                horizontalLineTo(16.83f); lineTo(15f, 2f); close()
                // The lens is a circle of radius 5 centred at (12,12), traced as four quarter
                // curves starting from its bottom point (12,17).
                moveTo(12f, 17f)
                curveTo(9.24f, 17f, 7f, 14.76f, 7f, 12f)
                curveTo(7f, 9.24f, 9.24f, 7f, 12f, 7f)
                curveTo(14.76f, 7f, 17f, 9.24f, 17f, 12f)
                curveTo(17f, 14.76f, 14.76f, 17f, 12f, 17f)
                close()
            }
        }.build()
    }
}
