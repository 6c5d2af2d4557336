/*
 * On invoke, calls the start_dm rpc with userId as "other" and returns its string result.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class StartDmRpc(private val userId: String) : () -> String {

    override fun invoke(): String = Sb.rpc("start_dm", JSONObject().put("other", userId))
}
