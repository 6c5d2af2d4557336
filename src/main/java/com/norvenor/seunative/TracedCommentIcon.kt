/*
 * Supplies a chat-bubble icon as a function object. Invoking it hands TracedIcons.buildPadded the
 * name TracedComment and four closed rings of (x, y) Float pairs. The first ring is the bubble,
 * with its tail reaching down to y 23.7 near x 3; the other three are the dots. All geometry is
 * fixed in the literal lists, so no state is kept and calls may come in any order or repeatedly.
 */
package com.norvenor.seunative

import androidx.compose.ui.graphics.vector.ImageVector

// Chat-bubble icon: rounded bubble with a small tail at the bottom-left and
// three dots inside.
internal object TracedCommentIcon : () -> ImageVector {
    /**
     * Each call runs buildPadded again, and the object caches nothing itself. Every ring repeats
     * its first point at the end, for example (10.15, 0.3) for the bubble, so it closes on itself.
     * The bubble runs slightly past a 0 to 24 range, from x -0.75 to 24.75, and these lists do not
     * clamp it. The dots share the band y 9.3 to 13.0 and sit about 6 units apart, centered near x
     * 5.9, 12.0 and 18.2. Moving one dot means shifting all of its pairs together.
     */
    override fun invoke(): ImageVector = TracedIcons.buildPadded(
        "TracedComment",
        listOf(
            // Outer chat bubble silhouette.
            listOf(
                10.15f to 0.3f, 14.35f to 0.3f, 14.75f to 0.4f, 15.05f to 0.6f, 17.85f to 1.3f,
                18.65f to 1.8f, 19.35f to 2.0f, 19.85f to 2.5f, 21.25f to 3.4f, 21.75f to 4.2f,
                22.55f to 4.7f, 24.15f to 7.5f, 24.65f to 9.2f, 24.75f to 10.2f,
                24.75f to 12.1f, 24.55f to 12.8f, 24.65f to 13.3f, 24.55f to 13.7f,
                24.15f to 14.3f, 24.15f to 14.6f, 23.65f to 15.3f, 23.35f to 16.2f,
                22.45f to 17.5f, 21.75f to 18.1f, 21.45f to 18.6f, 18.95f to 20.4f,
                18.65f to 20.4f, 17.45f to 21.1f, 16.35f to 21.5f, 14.95f to 21.6f,
                14.35f to 21.9f, 11.25f to 22.0f, 10.25f to 21.9f, 9.75f to 21.6f,
                8.35f to 21.6f, 5.05f to 23.4f, 4.55f to 23.5f,
                4.45f to 23.5f, 4.35f to 23.4f, 3.65f to 23.7f, 3.15f to 23.7f,
                2.75f to 23.4f, 2.75f to 22.7f, 3.05f to 21.5f, 3.55f to 20.4f,
                3.55f to 19.1f, 1.35f to 17.0f, 1.05f to 16.4f, 0.65f to 16.0f,
                0.35f to 15.1f, -0.05f to 14.6f, -0.45f to 13.7f, -0.75f to 11.3f,
                -0.65f to 9.3f, -0.15f to 7.7f, 1.45f to 4.9f, 3.45f to 3.0f,
                4.85f to 2.2f, 5.45f to 1.6f, 5.95f to 1.6f, 7.15f to 1.0f, 10.15f to 0.3f,
            ),
            listOf(
                5.45f to 9.3f, 6.25f to 9.3f, 6.85f to 9.6f, 7.45f to 10.1f,
                7.65f to 10.6f, 7.55f to 12.0f, 7.35f to 12.4f, 6.45f to 12.9f,
                5.75f to 13.0f, 4.75f to 12.8f, 4.35f to 12.5f, 4.15f to 12.0f, 4.05f to 11.6f,
                4.15f to 10.2f, 4.45f to 9.8f, 5.45f to 9.3f,
            ),
            listOf(
                11.95f to 9.3f, 12.55f to 9.3f, 13.35f to 9.7f, 13.85f to 10.7f,
                13.85f to 11.4f, 13.45f to 12.4f,
                13.15f to 12.7f, 12.35f to 13.0f, 11.65f to 13.0f, 10.85f to 12.7f,
                10.15f to 11.4f, 10.15f to 10.8f, 10.45f to 9.9f, 10.85f to 9.5f, 11.95f to 9.3f,
            ),
            listOf(
                17.95f to 9.3f, 18.45f to 9.3f, 19.45f to 9.7f, 19.95f to 10.2f,
                20.15f to 10.7f, 20.15f to 11.5f, 19.95f to 12.0f,
                19.35f to 12.7f, 18.55f to 13.0f, 17.85f to 13.0f, 16.95f to 12.7f,
                16.65f to 12.4f, 16.35f to 11.5f, 16.55f to 10.1f, 16.95f to 9.7f, 17.95f to 9.3f,
            ),
        ),
    )
}
