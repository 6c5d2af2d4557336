/*
 * Fetches the current user's support tickets, most recently updated first, at most sixty.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal object TicketsQuery : () -> List<JSONObject> { override fun invoke(): List<JSONObject> = Sb.get("support_tickets", "select=*&user_id=eq." + Sb.uid + "&order=updated_at.desc&limit=60") }
