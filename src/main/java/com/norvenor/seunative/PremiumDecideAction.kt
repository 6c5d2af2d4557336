/*
 * Approves request x for 30 days through the decide_premium RPC, keyed by its id.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class PremiumDecideAction(private val x: JSONObject) : () -> String {
    override fun invoke(): String = Sb.rpc(
        "decide_premium", JSONObject().put("req", str(x, "id")).put("approve", true).put("days", 30),
    )
}
