/*
 * Packages a single permission change for one staff account as a callable that sends it and
 * returns the RPC result.
 */
package com.norvenor.seunative

import org.json.JSONObject

/** تحديث صلاحيات المشرف. */
internal class AdminStaffSetPAction(
    private val id: String,
    private val k: String,
    private val v: Boolean,
    private val c: JSONObject,
) : () -> String {
    override fun invoke(): String {
        // All six flags are always sent, each computed by setPFlag from the changed key k, its new
        // value v, the current permissions c and that flag's name.
        val p = JSONObject().put("target", id)
            .put("up", setPFlag(k, v, c, "can_upload"))
            .put("mod", setPFlag(k, v, c, "can_moderate"))
            .put("vs", setPFlag(k, v, c, "can_view_students"))
            .put("codes", setPFlag(k, v, c, "can_issue_codes"))
            .put("bn", setPFlag(k, v, c, "can_ban"))
            .put("ver", setPFlag(k, v, c, "can_verify"))
        // The string returned by the set_permissions call is passed back as is.
        return Sb.rpc("set_permissions", p)
    }
}

/** The flag [name] after the change: the changed key [k] takes [v], every other keeps its value in [c] (false when absent). */
private fun setPFlag(k: String, v: Boolean, c: JSONObject, name: String): Boolean = if (name == k) v else c.optBoolean(name, false)
