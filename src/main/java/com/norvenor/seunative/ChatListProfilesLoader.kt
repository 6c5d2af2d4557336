/*
 * Fetches public profile rows whose id is in the given ids text, which is pasted unescaped into
 * the in-list.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class ChatListProfilesLoader(private val ids: String) : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> = Sb.get(
        "profiles_public",
        "select=*&id=in.(" + ids + ")"
    )
}
