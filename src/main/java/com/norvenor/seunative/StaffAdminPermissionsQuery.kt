/*
 * Returns a lambda that fetches every row and column of admin_permissions when invoked.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal val staffAdminPermissionsQuery: () -> List<JSONObject> = {
    Sb.get("admin_permissions", "select=*")
}
