/*
 * Fetches the 60 newest audit_log rows, all columns, newest first, through Sb.get.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal object AuditLogLoader : () -> List<JSONObject> {
  override fun invoke(): List<JSONObject> = Sb.get("audit_log", "select=*&order=created_at.desc&limit=60")
}
