/*
 * Fetches the 30 newest access_codes rows, all columns, through Sb.get.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal object AccessCodesLoader : () -> List<JSONObject> {
  override fun invoke(): List<JSONObject> = Sb.get("access_codes", "select=*&order=created_at.desc&limit=30")
}
