/*
 * Approves a pending payment through decide_payment, marking its id as busy meanwhile and bumping
 * tick only when the call succeeds.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

@Suppress("FunctionName")
class PaymentApproval(private val payment: PendingUi, private val busy: MutableState<String>, private val tick: MutableIntState) {
  suspend operator fun invoke() {
    busy.value = payment.id
    try {
      io { Sb.rpc("decide_payment", JSONObject().put("req", payment.id).put("approve", true)) }
    } catch (e: Exception) {
      // On failure busy is cleared but tick stays unchanged.
      busy.value = ""
      return
    }
    try { tick.intValue++ } catch (e: Exception) { }
    busy.value = ""
  }
}
