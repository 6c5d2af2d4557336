/*
 * Fetches only the is_verified and is_premium columns from profiles_public for the given user id.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class ProfileFlagsLookup(private val uid: String) : () -> List<JSONObject> {
  override fun invoke(): List<JSONObject> =
      Sb.get("profiles_public", "select=is_verified,is_premium&id=eq.$uid")
}
