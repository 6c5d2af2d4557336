/*
 * Builds the set_maintenance request body and returns the raw string that Sb.rpc gives back.
 */
package com.norvenor.seunative

import org.json.JSONObject

/** Turns maintenance mode on without a message. */
object SetMaintenanceRpc : () -> String {
    override operator fun invoke(): String {
        // msg is sent as JSON null rather than being left out.
        val jb = JSONObject().put("on_", true).put("msg", JSONObject.NULL)
        return Sb.rpc("set_maintenance", jb)
    }
}
