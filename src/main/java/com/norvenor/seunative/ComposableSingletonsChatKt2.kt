/*
 * Row content showing a bold label in a fully opaque fixed color, whose string comes from tr
 * applied to a fixed Arabic literal.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal val ComposableSingletonsChatKt2: @Composable RowScope.() -> Unit = {
    Text(com.norvenor.seunative.tr("حسنا"), color = Color(0xFFC8182B), fontWeight = FontWeight.Bold)
}
