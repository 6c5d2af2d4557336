/*
 * Draws the audit_log row at the given index as a card, with its action in bold and its creation
 * time in small text below.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

class AuditListItem(private val items: List<JSONObject>) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, i: Int) {
            val item = items[i]
            SectionCard(Modifier.padding(vertical = 3.dp)) {
              Text(str(item, "action"), fontWeight = FontWeight.Bold, fontSize = 13.sp)
              // Keeps at most the first 16 characters and replaces every T with a space, so an
              // ISO-style timestamp shows date, space, then hours and minutes.
              Text(str(item, "created_at").take(16).replace('T', ' '), fontSize = 11.sp)
            }
          }
}
