/*
 * Switches maintenance off with a null message and returns whatever string Sb.rpc gives back.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal object AdminOwnerToolsDisableMaintenance : () -> String {
    override fun invoke(): String = Sb.rpc(
        "set_maintenance", JSONObject()
            .put("on_", false)
            .put("msg", JSONObject.NULL)
    )
}
