/*
 * Fetches at most 30 of the user's newest posts by created_at, with id, image_path and media_type.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class ProfilePostsLookup(private val uid: String) : () -> List<JSONObject> {
  override fun invoke(): List<JSONObject> =
      Sb.get(
          "posts",
          "select=id,image_path,media_type&author=eq.$uid&order=created_at.desc&limit=30",
      )
}
