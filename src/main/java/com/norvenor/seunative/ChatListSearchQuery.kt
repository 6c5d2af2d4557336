/*
 * Searches public profiles whose username or full_name contains the encoded text, ignoring case,
 * and returns at most 20 rows.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class ChatListSearchQuery(private val v: String) : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> = Sb.get(
        "profiles_public",
        "select=*&or=(username.ilike.*" + enc(v) + "*,full_name.ilike.*" + enc(v) + "*)&limit=20"
    )
}
