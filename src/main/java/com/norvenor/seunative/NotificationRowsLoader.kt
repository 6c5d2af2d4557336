/*
 * Selects only id, kind and ref, and the limit means counts above 100 are cut off.
 */
package com.norvenor.seunative

import org.json.JSONObject

// Pull up to 100 unread notification rows.
internal object NotificationRowsLoader : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> =
        Sb.get("notifications", "select=id,kind,ref&read=eq.false&limit=100")
}
