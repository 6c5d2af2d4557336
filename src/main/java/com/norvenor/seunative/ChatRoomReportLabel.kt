/*
 * Draws row content as a single Text holding the translated label.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal class ChatRoomReportLabel(
    private val label: String,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        Text(tr(label))
    }
}
