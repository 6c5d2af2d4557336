/*
 * Rejects one payment request by calling decide_payment with the row id, approve set to false and
 * a reason. It returns the string that the rpc call gives back.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import org.json.JSONObject

// Rejects a payment request with the given reason, or a default one when blank.
class RejectPaymentAction(
    private val x: JSONObject,
    private val why: MutableState<String>,
) : () -> String {
    override fun invoke(): String {
        // ifBlank swaps an empty or whitespace-only reason for the fixed default, so why is never
        // sent blank.
        return Sb.rpc("decide_payment", JSONObject().put("req", str(x, "id")).put("approve", false).put("why", why.value.ifBlank { "غير مطابق" }))
    }
}
