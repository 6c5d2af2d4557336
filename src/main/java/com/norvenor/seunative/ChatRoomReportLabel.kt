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
    override fun invoke(scope: RowScope) {
        Text(tr(label))
    }
}
