/*
 * Fetches the role column from profiles rows whose id equals Sb.uid.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal object LibraryScreenRoleRows : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> {
        return Sb.get("profiles", "select=role&id=eq.${Sb.uid}")
    }
}
