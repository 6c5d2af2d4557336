/*
 * Key selector that returns a comment object's "id" field, read through str.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal object CommentIdSelector : (JSONObject) -> String {
  override fun invoke(it: JSONObject): String {
    return it.str("id")
  }
}
