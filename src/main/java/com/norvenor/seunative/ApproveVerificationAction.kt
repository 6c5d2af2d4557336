/*
 * Sends decide_verification with approve set to true for the req value that str reads from x's id
 * key, returning Sb.rpc's result.
 */
package com.norvenor.seunative

import org.json.JSONObject

class ApproveVerificationAction(
    private val x: JSONObject
) : () -> String {

    override fun invoke(): String {
        val payload = JSONObject()
            .put("req", str(x, "id"))
            .put("approve", true)

        return Sb.rpc("decide_verification", payload)
    }
}
