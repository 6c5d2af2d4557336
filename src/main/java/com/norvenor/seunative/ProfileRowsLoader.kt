/*
 * Fetches every column of the profiles row whose id equals Sb.uid, as a list.
 */
package com.norvenor.seunative

import org.json.JSONObject

// Load the signed-in user's profile row.
internal object ProfileRowsLoader : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> =
        Sb.get("profiles", "select=*&id=eq.${Sb.uid}")
}
