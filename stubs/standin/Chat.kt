/*
 * Backend stand-in for tests and the start: the chat list. chats (kind "group" or "direct", title),
 * chat_members (chat_id, user_id, role, last_read_at) and chat_messages (chat_id, sender, body,
 * kind "text" unless given, deleted_at) are plain tables. chat_list gives the caller's chats, newest
 * message first, with that message and the count of others' messages after the caller's
 * last_read_at; start_dm finds or makes the one direct chat between the caller and another user.
 */
package standin

import org.json.JSONObject

internal fun StandIn.chatArea() {
    defaults("chat_messages") { m -> if (!m.has("kind")) m.put("kind", "text") }
    rpc("chat_list") { c ->
        val me = c.uid ?: throw ApiException(401, "Auth session missing!", "session_missing")
        val members = db.rows("chat_members")
        members.filter { it.str("user_id") == me }.mapNotNull { mine ->
            val id = mine.str("chat_id")
            val chat = db.rows("chats").firstOrNull { it.str("id") == id } ?: return@mapNotNull null
            val group = chat.str("kind") == "group"
            val other = members.firstOrNull { it.str("chat_id") == id && it.str("user_id") != me }?.str("user_id")
            val msgs = db.rows("chat_messages").filter { it.str("chat_id") == id }.sortedBy { it.str("created_at") }
            val last = msgs.lastOrNull()
            val readAt = mine.str("last_read_at")
            val unread = msgs.count { it.str("sender") != me && isNull(it.opt("deleted_at")) && it.str("created_at") > readAt }
            JSONObject().put("chat_id", id).put("kind", chat.str("kind")).put("title", chat.str("title"))
                .put("other_id", if (group) "" else other.orEmpty())
                .put("last_body", last?.str("body").orEmpty()).put("last_kind", last?.str("kind").orEmpty())
                .put("last_deleted", last != null && !isNull(last.opt("deleted_at")))
                .put("last_at", last?.str("created_at") ?: chat.str("created_at"))
                .put("unread", unread)
        }.sortedByDescending { it.str("last_at") }
    }
    rpc("start_dm") { c ->
        val me = c.uid ?: throw ApiException(401, "Auth session missing!", "session_missing")
        val other = c.args.str("other")
        if (other.isEmpty() || other == me || profileOf(other) == null) throw ApiException(400, "لا يمكن بدء هذه المحادثة")
        val pair = setOf(me, other)
        val found = db.rows("chats").firstOrNull { chat ->
            chat.str("kind") == "direct" &&
                db.rows("chat_members").filter { it.str("chat_id") == chat.str("id") }.map { it.str("user_id") }.toSet() == pair
        }
        found?.str("id") ?: db.insert("chats", JSONObject().put("kind", "direct").put("created_by", me)).str("id").also { id ->
            for (u in listOf(me, other)) db.insert("chat_members", JSONObject().put("chat_id", id).put("user_id", u).put("role", "member"))
        }
    }
}
