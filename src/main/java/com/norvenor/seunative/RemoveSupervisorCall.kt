/*
 * Sends the remove_supervisor RPC with the stored id as target and returns the string that Sb.rpc
 * gives back.
 */
package com.norvenor.seunative

import org.json.JSONObject

// Remove a user's supervisor role.
internal class RemoveSupervisorCall(private val id: String) : () -> String {
    override fun invoke(): String {
        return Sb.rpc("remove_supervisor", JSONObject().put("target", id))
    }
}
