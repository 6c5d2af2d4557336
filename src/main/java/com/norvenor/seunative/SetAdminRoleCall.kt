/*
 * Sends the set_role RPC with the stored id as target and new_role always set to admin, returning
 * Sb.rpc's string.
 */
package com.norvenor.seunative

import org.json.JSONObject

// Promote a staff member to admin.
internal class SetAdminRoleCall(private val id: String) : () -> String {
    override fun invoke(): String {
        return Sb.rpc("set_role", JSONObject().put("target", id).put("new_role", "admin"))
    }
}
