/*
 * Defines a filled share arrow as one closed path, built only on first access by lazy.
 */
package com.norvenor.seunative

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

// Filled share arrow, scaled 1.1x and nudged down inside a 26x26 viewport.
internal val TracedShareIcon: ImageVector by lazy {
    // Viewport units map one to one onto the 26dp size.
    ImageVector.Builder("TracedShare", 26.dp, 26.dp, 26f, 26f).apply {
        // Scaling is about the origin, so it also shifts the arrow right and down; the lowest
        // point, y 20.4, lands at 22.94, inside 26.
        group(scaleX = 1.1f, scaleY = 1.1f, translationY = 0.5f) {
        path(fill = SolidColor(Color.Black)) {
            moveTo(13.8f, 4.6f); lineTo(21.2f, 11.4f); curveTo(21.7f, 11.8f, 21.7f, 12.5f, 21.2f, 12.9f)
            lineTo(13.8f, 19.6f); curveTo(13.2f, 20.1f, 12.3f, 19.7f, 12.3f, 18.9f)
            lineTo(12.3f, 15.6f); curveTo(7.6f, 15.6f, 4.6f, 17.2f, 2.8f, 20.4f)
            curveTo(3.2f, 14.2f, 6.6f, 9.6f, 12.3f, 8.9f)
            lineTo(12.3f, 5.4f); curveTo(12.3f, 4.6f, 13.2f, 4.2f, 13.8f, 4.6f)
            close()
        }
        }
    }.build()
}
