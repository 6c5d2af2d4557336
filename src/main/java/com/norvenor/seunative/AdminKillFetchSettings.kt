/*
 * Reads the maintenance and message columns of the settings row whose id is 1.
 */
package com.norvenor.seunative

import org.json.JSONObject

private object AdminKillFetchSettings : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> = Sb.get("app_settings", "select=maintenance,message&id=eq.1")
}
