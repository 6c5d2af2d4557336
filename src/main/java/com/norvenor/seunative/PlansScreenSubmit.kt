/*
 * Builds a premium payment request for the current user and inserts it with the receipt's path
 * (proof_path, which the admin signs), retrying without it if the first insert throws.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

import org.json.JSONObject

internal suspend fun plansScreenSubmit(
  submitting: MutableState<Boolean>, msg: MutableState<String>,
  selected: MutableState<Int>, txId: MutableState<String>, receiptPath: MutableState<String>,
) { submitting.value = true; msg.value = ""
    // Period is year only when selected is 1, and any other index, such as 0, gives month.
    val base = JSONObject().put("user_id", Sb.uid).put("kind", "premium")
      .put("period", if (selected.value == 1) "year" else "month")
      .put("method", "instapay").put("reference", txId.value.trim())
    // Preferred: request row with the receipt path (on a copy of the base row).
    // Fallback: plain request row if that insert fails.
    try {
      // Copying through toString keeps proof_path out of base, so the fallback row stays plain.
      io { Sb.insert("payment_requests", JSONObject(base.toString()).put("proof_path", receiptPath.value)) }
    } catch (e: Exception) {
      io { Sb.insert("payment_requests", base) }
    }
    msg.value = "تم إرسال الطلب؛ التفعيل بعد تأكيد الدفع"
    txId.value = ""; receiptPath.value = ""; submitting.value = false }
