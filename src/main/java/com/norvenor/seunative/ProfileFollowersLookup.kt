/*
 * Lists follower ids from the follows rows whose followee is this user.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class ProfileFollowersLookup(private val uid: String) : () -> List<JSONObject> {
  override fun invoke(): List<JSONObject> =
      Sb.get("follows", "select=follower&followee=eq.$uid")
}
