/*
 * On invoke, inserts a reports row naming myId as reporter and userId as the reported user, with
 * reason always "profile", through Sb.insert.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class ReportProfileInsert(
    private val myId: String,
    private val userId: String,
) : () -> JSONObject {

    override fun invoke(): JSONObject = Sb.insert(
        "reports",
        JSONObject()
            .put("reporter", myId)
            .put("reported_user", userId)
            .put("reason", "profile"),
    )
}
