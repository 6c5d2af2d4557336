/*
 * Renders one ticket as a single text line: its subject and status, joined by a middle dot.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import org.json.JSONObject

internal class TicketLabel(private val ticket: JSONObject) {
    @Composable operator fun invoke(scope: RowScope) {
        Text(str(ticket, "subject") + " · " + str(ticket, "status"))
    }
}
