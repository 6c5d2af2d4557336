/*
 * Fetches the public full name and avatar of the profile whose id equals uid, as JSON rows.
 */
package com.norvenor.seunative

import org.json.JSONObject

@Suppress("FunctionName")
class AdminProfileQuery(private val uid: String) : () -> List<JSONObject> {
  override operator fun invoke(): List<JSONObject> = Sb.get("profiles_public", "select=full_name,avatar_url&id=eq." + uid)
}
