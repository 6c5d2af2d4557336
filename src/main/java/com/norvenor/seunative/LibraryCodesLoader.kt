/*
 * Fetches id, title and lecturer of library_items rows whose visibility is code, newest first,
 * with no row limit.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal object LibraryCodesLoader : () -> List<JSONObject> {
  override fun invoke(): List<JSONObject> = Sb.get(
              "library_items",
              "select=id,title,lecturer&visibility=eq.code&order=created_at.desc"
            )
}
