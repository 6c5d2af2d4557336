/*
 * Fetches the maintenance and message columns of the settings row with id 1 through Sb.get.
 */
package com.norvenor.seunative

import org.json.JSONObject

private object AdminOwnerToolsFetchSettings : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> = Sb.get("app_settings", "select=maintenance,message&id=eq.1")
}
