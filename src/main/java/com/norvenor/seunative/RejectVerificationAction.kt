/*
 * Same decide_verification call and req value as ApproveVerificationAction, but with approve set
 * to false.
 */
package com.norvenor.seunative

import org.json.JSONObject

class RejectVerificationAction(
    private val x: JSONObject
) : () -> String {

    override fun invoke(): String {
        val payload = JSONObject()
            .put("req", str(x, "id"))
            .put("approve", false)

        return Sb.rpc("decide_verification", payload)
    }
}
