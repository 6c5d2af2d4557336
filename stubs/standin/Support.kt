/*
 * Backend stand-in for tests and the start: support tickets. support_tickets (user_id, subject,
 * status "open" unless given, updated_at) show the caller's own rows; support_messages (ticket_id,
 * sender, body) is a plain table, and each message moves its ticket's updated_at to its own time,
 * so the list puts the ticket last written to first.
 */
package standin

internal fun StandIn.supportArea() {
    defaults("support_tickets") { t ->
        if (!t.has("status")) t.put("status", "open")
        if (!t.has("updated_at")) t.put("updated_at", t.str("created_at"))
    }
    rule("support_tickets") { uid, row -> row.str("user_id") == uid }
    afterInsert("support_messages") { m ->
        db.rows("support_tickets").firstOrNull { it.str("id") == m.str("ticket_id") }?.put("updated_at", m.str("created_at"))
    }
}
