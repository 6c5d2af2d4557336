/*
 * Maps a list index to the key the given function computes for the JSON item there.
 */
package com.norvenor.seunative

import org.json.JSONObject

@Suppress("FunctionName")
class AdminUsersKeyAt(
  private val key: (JSONObject) -> Any?,
  private val items: List<JSONObject>,
) : (Int) -> Any? {
  override operator fun invoke(i: Int): Any? = key(items[i])
}
