/*
 * The query keeps every column of payment_requests, filters status equal to pending, and orders by
 * created_at ascending.
 */
package com.norvenor.seunative

import org.json.JSONObject

// Loads pending payment requests, oldest first.
object PendingPaymentRequests : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> {
        return Sb.get("payment_requests", "select=*&status=eq.pending&order=created_at")
    }
}
