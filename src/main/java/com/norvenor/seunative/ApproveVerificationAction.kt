/*
 * Sends decide_verification with approve set to true for the req value that str reads from request's id
 * key, returning Sb.rpc's result.
 */
package com.norvenor.seunative

import org.json.JSONObject

class ApproveVerificationAction(
    private val request: JSONObject
) : () -> String {

    override fun invoke(): String {
        val payload = JSONObject()
            .put("req", str(request, "id"))
            .put("approve", true)

        return Sb.rpc("decide_verification", payload)
    }
}
