/*
 * Returns the "id" field of a JSON item, read through str.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal object HomeScreenPostIdSelector : (JSONObject) -> String {
  override fun invoke(it: JSONObject): String {
    return it.str("id")
  }
}
