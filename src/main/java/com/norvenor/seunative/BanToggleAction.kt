/*
 * Chooses unban_user or ban_user from u's banned flag and returns the string Sb.rpc gives for that
 * call.
 */
package com.norvenor.seunative

import org.json.JSONObject

class BanToggleAction(
    private val u: JSONObject,
    private val target: String
): () -> String {

    override fun invoke(): String {
        // A missing banned key counts as false, so such a user gets ban_user.
        val rpc = if (u.optBoolean("banned")) "unban_user" else "ban_user"
        val p = JSONObject().put("target", target)

        // Only bans carry a reason; unban payloads hold just target.
        if (!u.optBoolean("banned")) {
            p.put("reason", "حظر من الإدارة")
        }

        return Sb.rpc(rpc, p)
    }
}
