/*
 * Loads only the active payment_methods rows, ordered by their sort column, through Sb.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal object PlansScreenLoadPaymentMethods : () -> List<JSONObject> {
  override fun invoke(): List<JSONObject> =
      Sb.get("payment_methods", "select=*&active=eq.true&order=sort")
}
