/*
 * Builds one account's admin permission flags from a role string and an optional JSON permissions
 * row.
 */
package com.norvenor.seunative

import org.json.JSONObject

/** صلاحيات الإدارة لحساب واحد (من صف الصلاحيات، أو كاملة للمالك). */
data class AdminPerm(
    val owner: Boolean,
    val viewStudents: Boolean,
    val verify: Boolean,
    val moderate: Boolean,
    val ban: Boolean,
    /** «إصدار الأكواد». */
    val codes: Boolean = false,
    /** صلاحية الرفع. */
    val upload: Boolean = false,
) {
    companion object {
        fun from(role: String, row: JSONObject?): AdminPerm {
            // Only the exact role string "owner" counts as owner, so any other role relies on the
            // row.
            val owner = role == "owner"
            // Owner makes every flag true; otherwise a null row or a missing or unparseable key
            // gives false.
            fun f(k: String) = owner || (row?.optBoolean(k, false) ?: false)
            return AdminPerm(
                owner = owner,
                viewStudents = f("can_view_students"),
                verify = f("can_verify"),
                moderate = f("can_moderate"),
                ban = f("can_ban"),
                codes = f("can_issue_codes"),
                upload = f("can_upload"),
            )
        }
    }
}
