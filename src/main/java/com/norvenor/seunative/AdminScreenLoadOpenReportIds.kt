/*
 * Fetches the ids of up to 10000 reports rows whose status equals open, through Sb.get.
 */
package com.norvenor.seunative

import org.json.JSONObject

object AdminScreenLoadOpenReportIds : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> = Sb.get(
        "reports",
        "select=id&status=eq.open&limit=10000",
    )
}
