/*
 * Fetches pending premium_requests rows, all columns, ordered by created_at, via Sb.get.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal object PremiumRequestsFetch : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> = Sb.get(
        "premium_requests",
        "select=*&status=eq.pending&order=created_at",
    )
}
