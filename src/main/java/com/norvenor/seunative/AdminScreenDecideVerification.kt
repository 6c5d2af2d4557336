/*
 * Calls the decide_verification RPC with the request id and approve flag and returns Sb.rpc's
 * result. Unlike payment decisions, no reason is sent.
 */
package com.norvenor.seunative

import org.json.JSONObject

class AdminScreenDecideVerification(
    private val request: PendingUi,
    private val approve: Boolean,
) : () -> String? {
    override fun invoke(): String? {
        val p = JSONObject().put("req", request.id).put("approve", approve)
        return Sb.rpc("decide_verification", p)
    }
}
