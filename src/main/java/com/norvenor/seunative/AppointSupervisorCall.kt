/*
 * Sends the appoint_supervisor RPC with the stored id as target and returns the string that Sb.rpc
 * gives back.
 */
package com.norvenor.seunative

import org.json.JSONObject

// Promote a user to supervisor.
internal class AppointSupervisorCall(private val id: String) : () -> String {
    override fun invoke(): String {
        return Sb.rpc("appoint_supervisor", JSONObject().put("target", id))
    }
}
