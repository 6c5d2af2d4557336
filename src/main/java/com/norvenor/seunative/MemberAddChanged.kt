/*
 * Handles a toggle of the add-members switch. It flips memberAdd at once, then sends both flags in
 * one group_set_permissions call, taking edit_info from the current memberEdit so that setting is
 * resent unchanged.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Sets the "members can add" permission and reverts the switch if the call fails. */
internal class MemberAddChanged(
    private val scope: CoroutineScope,
    private val memberAdd: MutableState<Boolean>,
    private val chatId: String,
    private val memberEdit: MutableState<Boolean>,
    private val err: MutableState<String>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        memberAdd.value = value
        scope.launch {
            try {
                io {
                    Sb.rpc("group_set_permissions", JSONObject()
                        .put("c", chatId)
                        .put("add_members", value)
                        .put("edit_info", memberEdit.value))
                }
            } catch (e: Exception) {
                // On any exception, the switch is set back to the opposite of the requested value
                // and err receives a message.
                memberAdd.value = !value; err.value = "غير مسموح أو تعذّر التنفيذ"
            }
        }
    }
}
