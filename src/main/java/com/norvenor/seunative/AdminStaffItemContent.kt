/*
 * Renders one staff row in a lazy list: the name and username, role-dependent action buttons, and,
 * for admins whose permissions are loaded, one checkbox per PERMS entry. Button handlers come from
 * adminStaffGrantAll, adminStaffMakeAdmin and adminStaffBan, and each receives the shared run
 * callback, the account id and tick. Checkbox handlers from adminStaffCheck also receive the perms
 * state, which maps account ids to permission objects. Handlers are wrapped in remember, so
 * recomposition reuses them until their keys change.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

class AdminStaffItemContent(
    private val items: List<JSONObject>,
    private val run: (suspend () -> Unit, String) -> Unit,
    private val tick: MutableIntState,
    private val perms: MutableState<Map<String, JSONObject>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val u = items[index]
        val aId = str(u, "id"); val aRole = str(u, "role")
        SectionCard(Modifier.padding(vertical = 4.dp)) {
            Text(str(u, "full_name") + "  @" + str(u, "username"), fontWeight = FontWeight.Bold)
            // Owner rows get only a label, admin rows get one button, and every other role gets
            // two buttons side by side.
            when (aRole) {
                "owner" -> Text("المالك", fontSize = 12.sp)
                "admin" -> OutlinedButton(
                    remember(run, aId) { adminStaffGrantAll(run, aId, tick) },
                ) { Text("ترقية إلى مدير عام", fontSize = 12.sp) }
                else -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(remember(run, aId) { adminStaffMakeAdmin(run, aId, tick) }) { Text("ترقية", fontSize = 12.sp) }
                    Button(remember(run, aId) { adminStaffBan(run, aId, tick) }) { Text("إزالة الحسابات", fontSize = 12.sp) }
                }
            }
            // The checkboxes appear only when perms already holds an entry for this id, so an
            // admin without one shows no checkboxes.
            val p = perms.value[aId]
            if (aRole == "admin" && p != null) {
                PERMS.forEach { (k, label) ->
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A flag missing from the permission object shows as unchecked.
                        Checkbox(checked = p.optBoolean(k, false),
                            onCheckedChange = remember(run, aId, k) { adminStaffCheck(aId, k, run, perms, tick) })
                        Text(label, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}
