/*
 * Row content showing a bold label in Red, whose string comes from tr applied to a fixed Arabic
 * literal.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val OkButtonLabel: @Composable RowScope.() -> Unit = {
    Text(tr("حسنا"), color = Red, fontWeight = FontWeight.Bold)
}
