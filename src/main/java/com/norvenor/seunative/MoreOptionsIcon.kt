/*
 * Shows the vertical three-dot options icon in the given gray, with a tr-wrapped label as its
 * content description for screen readers.
 */
package com.norvenor.seunative

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun MoreOptionsIcon(gray: Color) {
    Icon(
        Icons.Outlined.MoreVert,
        contentDescription = tr("خيارات"),
        tint = gray,
    )
}
