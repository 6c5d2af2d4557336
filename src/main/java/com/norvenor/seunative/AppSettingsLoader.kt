/*
 * Returns Sb.get's list unchanged, so callers see an empty list if no id=1 row comes back.
 */
package com.norvenor.seunative

import org.json.JSONObject

// Read the maintenance flag from app_settings: one row keyed id=1, maintenance and message selected.
internal object AppSettingsLoader : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> =
        Sb.get("app_settings", "select=maintenance,message&id=eq.1")
}
