/*
 * Calls the list_locked_items RPC with no arguments and returns its rows.
 */
package com.norvenor.seunative

import org.json.JSONObject

// ── Locked ────────────────────────────────
internal object LibraryScreenLockedRows : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> = Sb.rpcRows("list_locked_items")
}
