/*
 * Packs one named RPC and its JSON arguments into a no-argument function that returns the raw
 * string reply from Sb.rpc.
 */
package com.norvenor.seunative

import org.json.JSONObject

/** A single group RPC: returns its raw reply. */
internal class GroupRpcCall(
    private val fn: String,
    private val args: JSONObject,
) : () -> String {
    override fun invoke(): String = Sb.rpc(fn, args)
}
