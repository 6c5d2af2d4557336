/*
 * Reads proof_path from the payment row and returns the URL that Sb.signedUrl gives for it under
 * payment-proofs, with 600 passed.
 */
package com.norvenor.seunative

import org.json.JSONObject

// Fetches a signed URL for the proof file of a payment request.
class PaymentProofUrlAction(
    private val payment: JSONObject,
) : () -> String {
    override fun invoke(): String {
        return Sb.signedUrl("payment-proofs", str(payment, "proof_path"), 600)
    }
}
