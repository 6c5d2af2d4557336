/*
 * Singleton whose invocation asks Sb.get for verification_requests rows with status pending,
 * ordered by created_at.
 */
package com.norvenor.seunative

import org.json.JSONObject

object LoadPendingVerifications : () -> List<JSONObject> {

    override fun invoke(): List<JSONObject> {
        return Sb.get(
            "verification_requests",
            "select=*&status=eq.pending&order=created_at"
        )
    }
}
