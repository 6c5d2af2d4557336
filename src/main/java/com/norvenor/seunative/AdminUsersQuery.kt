/*
 * Loads the 40 newest profiles; filter and extra are appended verbatim, so each must begin with a
 * parameter separator.
 */
package com.norvenor.seunative

import org.json.JSONObject

@Suppress("FunctionName")
class AdminUsersQuery(private val filter: String, private val extra: String) : () -> List<JSONObject> {
  override operator fun invoke(): List<JSONObject> = Sb.get("profiles", "select=*&order=created_at.desc&limit=40" + filter + extra)
}
