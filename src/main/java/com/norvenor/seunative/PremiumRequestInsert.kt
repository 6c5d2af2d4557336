/*
 * Inserts a premium_requests row holding the current user id and the trimmed note, returning the
 * result of Sb.insert.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

import org.json.JSONObject

internal class PremiumRequestInsert(
    private val noteDelegate: MutableState<String>
) : () -> JSONObject {
    override fun invoke(): JSONObject =
        Sb.insert(
            "premium_requests",
            JSONObject().put("user_id", Sb.uid).put("note", noteDelegate.value.trim())
        )
}
