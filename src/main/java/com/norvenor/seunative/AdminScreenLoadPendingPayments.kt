/*
 * Fetches all columns of at most four pending payment_requests rows, ordered by created_at
 * ascending, oldest first.
 */
package com.norvenor.seunative

import org.json.JSONObject

object AdminScreenLoadPendingPayments : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> = Sb.get(
        "payment_requests",
        "select=*&status=eq.pending&order=created_at&limit=4",
    )
}
