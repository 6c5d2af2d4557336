/*
 * Calls the decide_payment RPC with the request id and approve flag and returns Sb.rpc's result.
 * An approval sends JSON null as "why", and a rejection sends a fixed reason string.
 */
package com.norvenor.seunative

import org.json.JSONObject

class AdminScreenDecidePayment(
    private val request: PendingUi,
    private val approve: Boolean,
) : () -> String? {
    override fun invoke(): String? {
        val p = JSONObject().put("req", request.id).put("approve", approve)
            .put("why", if (approve) JSONObject.NULL else "غير مطابق")
        return Sb.rpc("decide_payment", p)
    }
}
