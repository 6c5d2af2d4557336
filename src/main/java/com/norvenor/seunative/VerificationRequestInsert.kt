/*
 * Inserts a verification_requests row with the current user id and the trimmed note, built the
 * same way as the premium request insert but for another table.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

import org.json.JSONObject

internal class VerificationRequestInsert(
    private val noteDelegate: MutableState<String>
) : () -> JSONObject {
    override fun invoke(): JSONObject =
        Sb.insert(
            "verification_requests",
            JSONObject().put("user_id", Sb.uid).put("note", noteDelegate.value.trim())
        )
}
