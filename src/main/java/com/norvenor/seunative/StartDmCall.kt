/*
 * Calls the start_dm remote procedure with the author as other and returns its string result.
 */
package com.norvenor.seunative

import org.json.JSONObject

/** Starts the direct-message chat with the author and returns its id. */
internal class StartDmCall(
    private val author: String,
) : () -> String {
    override fun invoke(): String = Sb.rpc("start_dm", JSONObject().put("other", author))
}
