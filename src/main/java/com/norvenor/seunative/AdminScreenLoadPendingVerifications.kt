/*
 * Fetches all columns of at most four pending verification_requests rows, ordered by created_at
 * ascending, oldest first.
 */
package com.norvenor.seunative

import org.json.JSONObject

object AdminScreenLoadPendingVerifications : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> = Sb.get(
        "verification_requests",
        "select=*&status=eq.pending&order=created_at&limit=4",
    )
}
