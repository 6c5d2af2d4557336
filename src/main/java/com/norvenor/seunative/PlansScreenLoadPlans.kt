/*
 * Loads every row and every column of the plans table through Sb.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal object PlansScreenLoadPlans : () -> List<JSONObject> {
  override fun invoke(): List<JSONObject> =
      Sb.get("plans", "select=*")
}
