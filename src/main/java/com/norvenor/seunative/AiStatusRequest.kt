/*
 * Returns the JSONObject that Sb.rpcObj yields for "ai_status", each time it is invoked.
 */
package com.norvenor.seunative

import org.json.JSONObject

object AiStatusRequest : () -> JSONObject {

    override fun invoke(): JSONObject {
        return Sb.rpcObj("ai_status")
    }
}
