/*
 * Shows the fullscreen toggle icon in white, picking the exit glyph and its matching content
 * description when full is true, and the enter glyph otherwise.
 */
package com.norvenor.seunative

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Fullscreen
import androidx.compose.material.icons.outlined.FullscreenExit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun PlayerFullscreenIcon(full: Boolean) {
    Icon(
        imageVector = if (full) Icons.Outlined.FullscreenExit else Icons.Outlined.Fullscreen,
        contentDescription = if (full) "إنهاء ملء الشاشة" else "ملء الشاشة",
        tint = Color.White
    )
}
