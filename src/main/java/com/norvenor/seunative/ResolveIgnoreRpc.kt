/*
 * Makes the same resolve_report call as ResolveRemovePostRpc, but with remove_post false, so the
 * report closes and its post stays.
 */
package com.norvenor.seunative

import org.json.JSONObject

/** Resolves a report and keeps the post. */
class ResolveIgnoreRpc(private val x: JSONObject) : () -> String {
    override operator fun invoke(): String {
        val jb = JSONObject().put("rid", str(x, "id")).put("remove_post", false)
        return Sb.rpc("resolve_report", jb)
    }
}
