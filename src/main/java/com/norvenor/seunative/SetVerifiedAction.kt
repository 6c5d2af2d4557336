/*
 * Builds a payload that flips target's manual verification flag and hands it to Sb.rpc under
 * set_verified.
 */
package com.norvenor.seunative

import org.json.JSONObject

class SetVerifiedAction(
    private val target: String,
    private val u: JSONObject
) : () -> String {

    override fun invoke(): String {
        // optBoolean yields false when verified_manual is absent, so an unset flag sends v as
        // true.
        val payload = JSONObject()
            .put("target", target)
            .put("v", !u.optBoolean("verified_manual"))

        return Sb.rpc("set_verified", payload)
    }
}
