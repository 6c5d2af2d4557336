/*
 * Lists followee ids from the follows rows whose follower is this user.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class ProfileFollowingLookup(private val uid: String) : () -> List<JSONObject> {
  override fun invoke(): List<JSONObject> =
      Sb.get("follows", "select=followee&follower=eq.$uid")
}
