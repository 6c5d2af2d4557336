/*
 * Approves the premium request for 30 days through the decide_premium RPC, keyed by its id.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class PremiumDecideAction(private val request: JSONObject) : () -> String {
    override fun invoke(): String = Sb.rpc(
        "decide_premium", JSONObject().put("req", str(request, "id")).put("approve", true).put("days", 30),
    )
}
