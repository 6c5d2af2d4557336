/*
 * Provides a heart icon as a function object. Calling it passes one closed ring of (x, y) Float
 * pairs to TracedIcons.buildPadded under the name TracedHeart, and the object holds no state.
 */
package com.norvenor.seunative

import androidx.compose.ui.graphics.vector.ImageVector

/** Heart silhouette. */
internal object TracedHeartIcon : () -> ImageVector {
    /**
     * The ring starts and ends at (5.5, 0.75). It runs right over the left lobe and dips to the
     * center notch near (12.1, 3.25), then crosses the right lobe out to x 24.6. From there it
     * falls to the bottom tip around (11.7, 23.25) and climbs the left side, where x reaches -0.6.
     * The points are consecutive vertices, so reordering or dropping one bends the edge between
     * its neighbours.
     */
    override fun invoke(): ImageVector = TracedIcons.buildPadded(
        "TracedHeart",
        listOf(
            listOf(
                5.5f to 0.75f,
                7.7f to 0.85f,
                8.5f to 1.05f,
                9.0f to 1.35f,
                9.4f to 1.35f,
                10.9f to 2.35f,
                11.6f to 3.05f,
                12.1f to 3.25f,
                12.5f to 3.15f,
                13.1f to 2.55f,
                15.1f to 1.15f,
                16.5f to 0.85f,
                19.4f to 0.95f,
                20.9f to 1.55f,
                22.3f to 2.65f,
                23.2f to 3.55f,
                24.3f to 5.55f,
                24.6f to 6.55f,
                24.6f to 9.05f,
                24.2f to 10.55f,
                23.6f to 11.55f,
                23.5f to 12.15f,
                22.8f to 13.45f,
                19.5f to 17.55f,
                18.5f to 18.35f,
                17.8f to 19.25f,
                16.9f to 19.85f,
                16.4f to 20.45f,
                15.2f to 21.35f,
                14.4f to 22.25f,
                13.8f to 22.45f,
                12.9f to 23.15f,
                11.7f to 23.25f,
                11.0f to 23.05f,
                8.4f to 21.05f,
                5.7f to 18.45f,
                5.4f to 18.35f,
                3.1f to 15.85f,
                1.2f to 13.45f,
                1.1f to 12.95f,
                0.6f to 12.25f,
                0.4f to 11.55f,
                -0.3f to 10.15f,
                -0.3f to 9.35f,
                -0.6f to 8.45f,
                -0.5f to 6.45f,
                0.2f to 4.35f,
                1.2f to 3.15f,
                2.8f to 1.75f,
                4.2f to 1.05f,
                5.5f to 0.75f,
            ),
        ),
    )
}
