/*
 * Rejects a pending payment through decide_payment with approve false and a fixed reason,
 * returning the call's string result.
 */
package com.norvenor.seunative

import org.json.JSONObject

@Suppress("FunctionName")
class RejectPayment(private val x: PendingUi) : () -> String {
  override operator fun invoke(): String =
    Sb.rpc("decide_payment", JSONObject().put("req", x.id).put("approve", false).put("why", "غير مطابق"))
}
