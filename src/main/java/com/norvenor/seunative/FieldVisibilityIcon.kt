/*
 * Draws the eye icon for a hideable field from the same Boolean state the toggle flips, so Compose
 * redraws it whenever that state changes.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class FieldVisibilityIcon(
    private val showState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // While text is shown it offers the crossed-out eye, otherwise the open eye, and the
        // content description switches with it.
        Icon(
            if (showState.value) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
            if (showState.value) "إخفاء" else "إظهار",
            Modifier.size(20.dp),
            tint = Color(0xFF9AA3B5),
        )
    }
}
