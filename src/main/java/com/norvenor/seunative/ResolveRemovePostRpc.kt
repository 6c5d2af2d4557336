/*
 * Sends resolve_report with the report's id as rid and remove_post true, and returns Sb.rpc's
 * string.
 */
package com.norvenor.seunative

import org.json.JSONObject

/** Resolves a report and removes the reported post. */
class ResolveRemovePostRpc(private val x: JSONObject) : () -> String {
    override operator fun invoke(): String {
        // The id is read from x through str.
        val jb = JSONObject().put("rid", str(x, "id")).put("remove_post", true)
        return Sb.rpc("resolve_report", jb)
    }
}
