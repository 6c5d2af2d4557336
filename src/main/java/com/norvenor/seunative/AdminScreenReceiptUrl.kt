/*
 * Asks Sb for a signed URL in the payment-proofs bucket for the item's proof_path, passing 600 as
 * the expiry.
 */
package com.norvenor.seunative

import org.json.JSONObject

class AdminScreenReceiptUrl(private val payment: JSONObject) : () -> String {
    override fun invoke(): String =
        Sb.signedUrl("payment-proofs", str(payment, "proof_path"), 600)
}
