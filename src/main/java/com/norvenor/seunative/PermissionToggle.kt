/*
 * Turns a Boolean callback into a savePermission call, passing the new on value along with the fixed id,
 * permission key, runAction, shared perms map state and tick.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class PermissionToggle(private val id: String, private val key: String, private val runAction: (suspend () -> Unit, String) -> Unit, private val perms: MutableState<Map<String, JSONObject>>, private val tick: MutableIntState) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) { savePermission(runAction, perms, tick, id, key, on) }
}
