/*
 * Suspending counterpart for the edit-info switch: run sends edit_info as v together with the
 * current memberAdd value, and on failure sets memberEdit to !v and fills err.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import org.json.JSONObject

/** Sets the "members can edit info" permission and reverts the switch if the call fails. */
internal class MemberEditChange(
    private val v: Boolean,
    private val chatId: String,
    private val memberAdd: MutableState<Boolean>,
    private val memberEdit: MutableState<Boolean>,
    private val err: MutableState<String>
) {
    /**
     * Being suspend, run needs a coroutine, and it writes memberEdit only inside the catch.
     */
    suspend fun run() {
        try {
            io {
                Sb.rpc("group_set_permissions", JSONObject()
                    .put("c", chatId)
                    .put("add_members", memberAdd.value)
                    .put("edit_info", v))
            }
        } catch (e: Exception) {
            memberEdit.value = !v; err.value = "غير مسموح أو تعذّر التنفيذ"
        }
    }
}
