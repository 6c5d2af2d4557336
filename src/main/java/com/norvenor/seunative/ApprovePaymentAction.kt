/*
 * Approves one payment request as a no-argument action. It calls decide_payment with the row id
 * and approve set to true, then increments tick so views keyed on it reload.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

// Approves a payment request, then bumps the refresh tick.
class ApprovePaymentAction(
    private val run: (suspend () -> Unit, String) -> Unit,
    private val payment: JSONObject,
    private val tick: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        run({ io { Sb.rpc("decide_payment", JSONObject().put("req", str(payment, "id")).put("approve", true)) }; tick.intValue++ }, "تم التفعيل")
    }
}
