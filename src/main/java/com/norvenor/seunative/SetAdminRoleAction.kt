/*
 * Wraps a set_role request that always asks for the admin role for target and returns Sb.rpc's
 * string.
 */
package com.norvenor.seunative

import org.json.JSONObject

class SetAdminRoleAction(
    private val target: String
): () -> String {
    override fun invoke(): String {
        val payload = JSONObject()
            .put("target", target)
            .put("new_role", "admin")

        return Sb.rpc("set_role", payload)
    }
}
