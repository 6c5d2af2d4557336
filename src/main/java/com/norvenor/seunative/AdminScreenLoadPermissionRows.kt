/*
 * Fetches every admin_permissions row, with all columns, whose user_id equals the current Sb.uid.
 */
package com.norvenor.seunative

import org.json.JSONObject

object AdminScreenLoadPermissionRows : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> = Sb.get(
        "admin_permissions",
        "select=*&user_id=eq.${Sb.uid}",
    )
}
