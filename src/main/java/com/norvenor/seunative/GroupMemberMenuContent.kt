/*
 * Fills one group member's dropdown menu with up to two items, shown according to the canToggle
 * and canRm flags. Each item first closes the menu by setting menu to false. It then builds a JSON
 * payload keyed by "c" for the chat id and "u" for the member's userId. It passes that payload and
 * a command name, along with the scope and the shared err and tick states, to
 * groupInfoCall.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// Dropdown menu of a group member: toggle admin role and remove from the group
internal class GroupMemberMenuContent(
    private val canToggle: Boolean,
    private val canRm: Boolean,
    private val m: GroupMember,
    private val chatId: String,
    private val menu: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val err: MutableState<String>,
    private val tick: MutableState<Int>,
    private val danger: Color,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The make flag asks for the opposite of the current role. A member whose role is "admin"
        // sends make=false, and any other role sends make=true.
        if (canToggle) {
            DropdownMenuItem(
                text = { AdminToggleLabel(m) },
                onClick = {
                    menu.value = false
                    val payload = JSONObject().put("c", chatId).put("u", m.userId).put("make", m.role != "admin")
                    groupInfoCall(scope, err, tick, "group_set_admin", payload)
                }
            )
        }
        // Unlike the admin toggle, the removal payload carries no role flag, only the chat and
        // user ids.
        if (canRm) {
            DropdownMenuItem(
                text = { Text("إزالة", color = danger) },
                onClick = {
                    menu.value = false
                    val payload = JSONObject().put("c", chatId).put("u", m.userId)
                    groupInfoCall(scope, err, tick, "group_remove", payload)
                }
            )
        }
    }
}
