/*
 * Requests a signed URL for the receipt stored at proof_path in payment-proofs, passing 600 as the
 * lifetime.
 */
package com.norvenor.seunative

import org.json.JSONObject

@Suppress("FunctionName")
class ReceiptUrl(private val payment: JSONObject) : () -> String {
  override operator fun invoke(): String = Sb.signedUrl("payment-proofs", str(payment, "proof_path"), 600)
}
