/*
 * Turns maintenance off with a null message, then increments the tick counter. The increment runs
 * only if the RPC returns without throwing.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

private class AdminKillDisableCoroutine(private val tickState: MutableIntState) : suspend () -> Unit {
    override suspend fun invoke() {
        io { Sb.rpc("set_maintenance", JSONObject().put("on_", false).put("msg", JSONObject.NULL)) }
        tickState.intValue++
    }
}
