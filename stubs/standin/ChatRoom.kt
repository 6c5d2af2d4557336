/*
 * Backend stand-in for tests and the start: the chat room. Only a chat's members read its messages
 * and members and write messages into it (as themselves); starred_messages (user_id, chat_id,
 * message_id) are each user's own; mark_delivered stamps delivered_at on the caller's memberships
 * (the sender's ticks read it, and last_read_at, which the room writes on the caller's row).
 */
package standin

internal fun StandIn.chatRoomArea() {
    fun member(uid: String?, chat: String) =
        uid != null && db.rows("chat_members").any { it.str("chat_id") == chat && it.str("user_id") == uid }
    rule("chat_messages") { uid, m -> member(uid, m.str("chat_id")) }
    rule("chat_members") { uid, r -> member(uid, r.str("chat_id")) }
    writeRule("chat_messages") { uid, m -> m.str("sender") == uid && member(uid, m.str("chat_id")) }
    rule("starred_messages") { uid, r -> r.str("user_id") == uid }
    writeRule("starred_messages") { uid, r -> r.str("user_id") == uid && member(uid, r.str("chat_id")) }
    rpc("mark_delivered") { c ->
        val me = c.uid ?: throw ApiException(401, "Auth session missing!", "session_missing")
        val now = isoNow()
        db.rows("chat_members").filter { it.str("user_id") == me }.forEach { it.put("delivered_at", now) }
        null
    }
}
