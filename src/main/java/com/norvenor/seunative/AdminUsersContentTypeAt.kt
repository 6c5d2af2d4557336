/*
 * Returns the content type that the given function derives from the JSON item at an index, which
 * must lie within items.
 */
package com.norvenor.seunative

import org.json.JSONObject

@Suppress("FunctionName")
class AdminUsersContentTypeAt(
  private val contentType: (JSONObject) -> Any?,
  private val items: List<JSONObject>,
) : (Int) -> Any? {
  override operator fun invoke(i: Int): Any? = contentType(items[i])
}
