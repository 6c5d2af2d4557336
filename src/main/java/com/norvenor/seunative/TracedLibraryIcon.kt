/*
 * Supplies an icon drawn only from straight-edged closed outlines. Six hand-listed point sequences
 * are passed, with the name "TracedLibrary", to TracedIcons.build, which returns the ImageVector.
 * Every outline ends on the point it starts from, so any edit to a shape's first point must also
 * be made to its last. All coordinates fall between 2.9 and 21.1 on x and between 4.4 and 19.6 on
 * y.
 */
package com.norvenor.seunative

import androidx.compose.ui.graphics.vector.ImageVector

// "TracedLibrary": six closed outlines, each given as (x, y) points.
internal object TracedLibraryIcon {

    /**
     * Every call runs the build again, because nothing is cached here. The first two outlines are
     * tall shapes side by side, at x 2.9–6.7 and x 8.5–12.2, and the third is a slanted shape
     * running from x 14.3 to 21.1. The fourth is a small piece at x 13.2–15.0, y 5.9–10.9, and the
     * fifth is a thin strip at x 11.7–12.3. The sixth, at x 3.4–6.2 and y 5.0–19.2, lies wholly
     * inside the first, so moving or resizing the first may mean moving the sixth with it.
     */
    operator fun invoke(): ImageVector = TracedIcons.build("TracedLibrary", listOf(
        listOf(
            4.6f to 4.4f,
            6.1f to 4.6f,
            6.7f to 5.5f,
            6.7f to 19.1f,
            6.4f to 19.5f,
            5.2f to 19.6f,
            3.4f to 19.3f,
            3.1f to 18.8f,
            3.1f to 18.0f,
            2.9f to 17.5f,
            2.9f to 6.2f,
            3.2f to 5.1f,
            3.6f to 4.7f,
            4.6f to 4.4f,
        ),
        listOf(
            10.1f to 4.5f,
            11.1f to 4.5f,
            11.9f to 4.8f,
            12.1f to 5.2f,
            12.2f to 6.5f,
            11.8f to 6.9f,
            11.8f to 5.8f,
            11.1f to 4.9f,
            9.9f to 4.9f,
            9.2f to 5.4f,
            9.0f to 5.9f,
            9.0f to 18.6f,
            9.7f to 19.3f,
            9.7f to 19.4f,
            9.6f to 19.5f,
            9.0f to 19.5f,
            8.7f to 19.1f,
            8.5f to 17.9f,
            8.6f to 6.3f,
            8.8f to 5.1f,
            10.1f to 4.5f,
        ),
        listOf(
            15.4f to 4.8f,
            15.9f to 4.8f,
            16.6f to 5.2f,
            17.4f to 6.7f,
            17.8f to 7.9f,
            17.9f to 9.0f,
            18.9f to 11.3f,
            19.1f to 12.2f,
            19.5f to 12.7f,
            20.6f to 16.7f,
            21.1f to 17.4f,
            21.1f to 18.2f,
            20.9f to 18.6f,
            19.4f to 19.5f,
            18.4f to 19.5f,
            18.0f to 19.3f,
            17.1f to 18.1f,
            16.1f to 14.3f,
            15.2f to 11.8f,
            15.3f to 11.5f,
            15.6f to 11.7f,
            16.3f to 13.9f,
            16.5f to 15.2f,
            17.6f to 17.6f,
            17.8f to 18.5f,
            18.5f to 19.1f,
            19.0f to 19.1f,
            20.2f to 18.5f,
            20.6f to 18.0f,
            20.5f to 17.3f,
            20.1f to 16.6f,
            20.1f to 16.1f,
            19.0f to 13.1f,
            19.0f to 12.7f,
            18.5f to 12.0f,
            18.5f to 11.4f,
            17.8f to 9.0f,
            16.8f to 7.2f,
            16.8f to 6.3f,
            16.4f to 5.7f,
            15.9f to 5.4f,
            14.3f to 5.6f,
            14.7f to 5.1f,
            15.4f to 4.8f,
        ),
        listOf(
            13.9f to 5.9f,
            14.0f to 7.3f,
            14.5f to 8.0f,
            14.5f to 8.9f,
            14.9f to 9.7f,
            15.0f to 10.9f,
            14.6f to 10.4f,
            13.9f to 7.9f,
            13.2f to 7.1f,
            13.3f to 6.4f,
            13.9f to 5.9f,
        ),
        listOf(
            11.8f to 7.5f,
            12.3f to 7.9f,
            12.3f to 18.8f,
            12.1f to 19.2f,
            11.7f to 19.2f,
            11.9f to 18.2f,
            11.8f to 7.5f,
        ),
        listOf(
            4.4f to 5.0f,
            5.6f to 5.0f,
            6.2f to 5.5f,
            6.0f to 6.5f,
            6.1f to 18.5f,
            5.9f to 18.9f,
            5.4f to 19.2f,
            4.3f to 19.1f,
            3.9f to 18.9f,
            3.4f to 18.2f,
            3.6f to 6.0f,
            3.7f to 5.5f,
            4.4f to 5.0f,
        ),
    ))
}
