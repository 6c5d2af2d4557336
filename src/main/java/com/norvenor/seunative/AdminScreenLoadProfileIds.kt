/*
 * Fetches only the id column for up to 10000 profiles rows through Sb.get.
 */
package com.norvenor.seunative

import org.json.JSONObject

object AdminScreenLoadProfileIds : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> = Sb.get(
        "profiles",
        "select=id&limit=10000",
    )
}
