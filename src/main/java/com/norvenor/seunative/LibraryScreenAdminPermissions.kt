/*
 * Reads the can_upload column from admin_permissions rows whose user_id equals Sb.uid.
 */
package com.norvenor.seunative

import org.json.JSONObject

// Upload permission rows of the current user.
internal object LibraryScreenAdminPermissions : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> {
        return Sb.get(
            "admin_permissions",
            "select=can_upload&user_id=eq.${Sb.uid}"
        )
    }

}
