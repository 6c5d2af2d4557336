/*
 * Confirms switching maintenance on. It hides the confirmation, then passes runAction a suspend
 * step together with a success message.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

private class AdminKillEnableClick(private val runAction: (suspend () -> Unit, String) -> Unit, private val confirmState: MutableState<Boolean>, private val textState: MutableState<String>, private val tickState: MutableIntState) : () -> Unit {
    override fun invoke() {
        confirmState.value = false
        // A blank text sends msg as JSON null rather than an empty string. The tick increments
        // only after the RPC returns.
        runAction({ io { Sb.rpc("set_maintenance", JSONObject().put("on_", true).put("msg", textState.value.ifBlank { null } ?: JSONObject.NULL)) }; tickState.intValue++ }, "تم إيقاف التطبيق")
    }
}
