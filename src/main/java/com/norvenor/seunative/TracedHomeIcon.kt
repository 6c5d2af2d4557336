/*
 * Provides a house icon as a function object that hands TracedIcons.build, rather than
 * buildPadded, two closed rings under the name TracedHome. Each ring is a thin band traced out
 * along one edge and back along the other, so it reads as a line of small width.
 */
package com.norvenor.seunative

import androidx.compose.ui.graphics.vector.ImageVector

/** House outline with a door. */
internal object TracedHomeIcon : () -> ImageVector {
    /**
     * The house ring starts at the roof peak (11.65, 3.55) and follows the outer right wall at x
     * 19.85. It turns at the bottom near x 14.15 and returns along the inner edge at x 19.45, a
     * wall about 0.4 wide. It then runs over the roof and down the inner left side, turns near x
     * 10.05, and closes up the outer left edge at x 4.15. The gap between x 10 and 14 at the
     * bottom leaves the floor open under the door, whose ring traces an arch and a left jamb down
     * to y 18.95.
     */
    override fun invoke(): ImageVector = TracedIcons.build(
        "TracedHome",
        listOf(
            listOf(
                11.65f to 3.55f, 13.35f to 4.05f, 15.85f to 6.15f, 17.35f to 7.75f,
                17.85f to 7.95f, 19.65f to 10.15f, 19.85f to 11.65f, 19.75f to 18.95f,
                19.05f to 19.85f, 17.95f to 20.35f, 17.15f to 20.45f, 16.45f to 20.25f,
                14.65f to 20.25f, 14.35f to 20.15f, 14.15f to 19.75f, 14.95f to 20.05f,
                18.05f to 19.85f, 18.85f to 19.55f, 19.15f to 19.15f, 19.45f to 17.85f,
                19.45f to 11.05f, 19.15f to 9.75f, 18.85f to 9.25f, 18.45f to 9.15f,
                17.15f to 7.85f, 16.05f to 7.35f, 12.55f to 4.15f, 11.75f to 4.15f,
                11.25f to 4.35f, 8.65f to 6.45f, 8.05f to 7.35f, 7.25f to 7.55f,
                4.65f to 9.85f, 4.75f to 11.85f, 4.55f to 17.95f, 4.95f to 19.25f,
                5.75f to 19.95f, 9.05f to 19.95f, 9.95f to 19.35f,
                10.05f to 20.05f, 9.95f to 20.15f,
                9.85f to 20.25f, 8.75f to 20.35f, 6.05f to 20.25f, 4.95f to 19.85f,
                4.35f to 19.05f, 4.15f to 17.35f, 4.15f to 10.15f, 4.95f to 8.95f,
                5.95f to 7.95f, 6.85f to 7.55f, 8.85f to 5.55f, 11.65f to 3.55f,
            ),
            // Door.
            listOf(
                11.25f to 13.35f, 13.05f to 13.35f, 13.85f to 14.05f, 13.95f to 14.35f,
                13.85f to 14.45f, 13.75f to 14.45f, 12.95f to 13.95f, 11.35f to 13.95f,
                10.65f to 14.25f, 10.25f to 14.65f, 10.05f to 15.25f, 10.25f to 18.45f,
                9.95f to 18.95f, 9.75f to 18.35f, 9.85f to 14.85f, 10.25f to 13.85f,
                10.55f to 13.55f, 11.25f to 13.35f,
            ),
        ),
    )
}
