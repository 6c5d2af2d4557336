/*
 * Fetches up to 40 profiles, newest first, with all columns, appending the caller's filter string
 * f to the query.
 */
package com.norvenor.seunative

import org.json.JSONObject

class AdminUsersLoadProfiles(private val f: String) : () -> List<JSONObject>? {
    override fun invoke(): List<JSONObject>? = Sb.get(
        "profiles",
        "select=*&order=created_at.desc&limit=40$f",
    )
}
