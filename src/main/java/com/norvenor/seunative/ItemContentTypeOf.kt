/*
 * Turns a list index into the content type of items[i], which may be null.
 */
package com.norvenor.seunative

import org.json.JSONObject

class ItemContentTypeOf(private val contentType: (JSONObject) -> Any?, private val items: List<JSONObject>) : (Int) -> Any? {
  override fun invoke(i: Int): Any? = contentType(items[i])
}
