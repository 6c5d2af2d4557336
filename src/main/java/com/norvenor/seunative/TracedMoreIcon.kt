/*
 * Draws three equal filled black dots in a row on a 24 by 24 viewport, as one path whose closed
 * circles are placed by a loop over their centre x values.
 */
package com.norvenor.seunative

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

// "TracedMore": three filled dots of radius 2.1 centred at y = 12.
internal object TracedMoreIcon {

    operator fun invoke(): ImageVector {
        return ImageVector.Builder(
            name = "TracedMore",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).path(
            fill = SolidColor(Color.Black),
            pathBuilder = {
                // Each dot is a closed circle made of four cubic arcs around its centre x.
                for (x in listOf(4.2f, 12.0f, 19.8f)) {
                    // Each circle starts at the dot's left edge. With centres 7.8 apart, the outer
                    // dots span x 2.1–6.3 and x 17.7–21.9.
                    moveTo(x - 2.1f, 12.0f)
                    // The offset 1.1598299 is 2.1 × 0.55228, the usual control distance for
                    // drawing a quarter circle with one cubic curve; 10.84017 is 12 minus that
                    // offset.
                    curveTo(x - 2.1f, 10.84017f, x - 1.1598299f, 9.9f, x, 9.9f)
                    curveTo(x + 1.1598299f, 9.9f, x + 2.1f, 10.84017f, x + 2.1f, 12.0f)
                    curveTo(x + 2.1f, 13.15983f, x + 1.1598299f, 14.1f, x, 14.1f)
                    curveTo(x - 1.1598299f, 14.1f, x - 2.1f, 13.15983f, x - 2.1f, 12.0f)
                    close()
                }
            },
        ).build()
    }
}
