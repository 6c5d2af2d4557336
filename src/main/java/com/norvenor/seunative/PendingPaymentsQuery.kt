/*
 * Loads up to 20 pending payment requests, oldest first, because the created_at ordering has no
 * desc.
 */
package com.norvenor.seunative

import org.json.JSONObject

@Suppress("FunctionName")
object PendingPaymentsQuery : () -> List<JSONObject> {
  override operator fun invoke(): List<JSONObject> = Sb.get("payment_requests", "select=*&status=eq.pending&order=created_at&limit=20")
}
