package com.norvenor.seunative

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Label of the leave confirmation button.
internal fun LeaveGroupButtonLabel(
    danger: Color,
): @Composable RowScope.() -> Unit = {
    Text(
        "مغادرة المجموعة",
        color = danger,
    )
}
