/*
 * Queries the reports table through Sb.get, keeping status open and sorting by created_at, newest
 * first.
 */
package com.norvenor.seunative

import org.json.JSONObject

/** Loads the 40 newest open reports. */
object OpenReportsQuery : () -> List<JSONObject> {
    override operator fun invoke(): List<JSONObject> {
        return Sb.get("reports", "select=*&status=eq.open&order=created_at.desc&limit=40")
    }
}
