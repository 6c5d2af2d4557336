/*
 * Fetches the role column from profiles for the row whose id matches the user.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class ProfileRoleLookup(private val uid: String) : () -> List<JSONObject> {
  override fun invoke(): List<JSONObject> =
      Sb.get("profiles", "select=role&id=eq.$uid")
}
