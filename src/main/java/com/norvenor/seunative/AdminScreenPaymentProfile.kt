/*
 * Fetches full_name and avatar_url from profiles_public for the row whose id equals the given uid.
 */
package com.norvenor.seunative

import org.json.JSONObject

class AdminScreenPaymentProfile(private val uid: String) : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> = Sb.get(
        "profiles_public",
        "select=full_name,avatar_url&id=eq.$uid",
    )
}
