/*
 * Renders one row of an admin report list: it takes the JSON report at the given index and shows
 * its reason in bold above a row of action buttons. Each button's click handler receives the
 * shared run callback, the report and the tick state.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.json.JSONObject

class AdminReportItem(
    private val items: List<JSONObject>,
    private val run: (suspend () -> Unit, String) -> Unit,
    private val tick: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // When the report's "reason" is blank, a fixed fallback label is shown instead.
        val r = items[index]; SectionCard(modifier = Modifier.padding(vertical = 4.dp)) {
        Text(
            str(r, "reason").ifBlank { "بلاغ" },
            fontWeight = FontWeight.Bold
        ); Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The remove-post button appears only when post_id is non-blank, while the dismiss button is
        // always shown.
        if (str(r, "post_id").isNotBlank()) Button(
            RemovePostAction(run, r, tick),
            content = { Text("حذف المنشور") }
        ); OutlinedButton(
            IgnoreReportAction(run, r, tick),
            content = { Text("تجاهل") }
        )
    }
    }
    }
}
