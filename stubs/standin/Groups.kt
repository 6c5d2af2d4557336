/*
 * Backend stand-in for tests and the start: group chats, on the chats / chat_members tables of
 * Chat.kt. group_create makes a "group" chat (member_add on, member_edit off) with the caller as
 * its admin and the given members; the other group RPCs keep GroupLogic's rules: renaming, the
 * description and the photo need an admin or member_edit; adding people and the invite code need an
 * admin or member_add; admin changes, removals and the permissions are for admins, never on
 * oneself, and only the creator removes an admin. Group photos go to the public avatars bucket,
 * which storage serves as it is.
 */
package standin

import org.json.JSONArray
import org.json.JSONObject

internal fun StandIn.groupsArea() {
    defaults("chats") { c ->
        if (c.str("kind") == "group") {
            if (!c.has("member_add")) c.put("member_add", true)
            if (!c.has("member_edit")) c.put("member_edit", false)
        }
    }
    fun member(chat: String, u: String?) = db.rows("chat_members").firstOrNull { it.str("chat_id") == chat && it.str("user_id") == u }
    fun admin(chat: String, u: String?) = member(chat, u)?.str("role") == "admin"
    /** The caller's group [c], checked with [allowed] (given the chat row); refused otherwise. */
    fun group(call: RpcCall, allowed: (JSONObject) -> Boolean): JSONObject {
        val me = call.uid ?: throw ApiException(401, "Auth session missing!", "session_missing")
        val chat = db.rows("chats").firstOrNull { it.str("id") == call.args.str("c") && it.str("kind") == "group" }
        if (chat == null || member(chat.str("id"), me) == null || !allowed(chat)) throw ApiException(403, "غير مسموح")
        return chat
    }
    fun canEdit(call: RpcCall, chat: JSONObject) = admin(chat.str("id"), call.uid) || chat.optBoolean("member_edit")
    fun canAdd(call: RpcCall, chat: JSONObject) = admin(chat.str("id"), call.uid) || chat.optBoolean("member_add")
    fun join(chat: String, u: String, role: String) {
        if (member(chat, u) == null) db.insert("chat_members", JSONObject().put("chat_id", chat).put("user_id", u).put("role", role))
    }

    rpc("group_create") { c ->
        val me = c.uid ?: throw ApiException(401, "Auth session missing!", "session_missing")
        val title = c.args.str("t").trim()
        val ids = (c.args.optJSONArray("members") ?: JSONArray()).let { a -> (0 until a.length()).map { a.getString(it) } }
            .filter { it != me && profileOf(it) != null }.distinct()
        if (title.isEmpty()) throw ApiException(400, "اكتب اسم المجموعة")
        if (ids.isEmpty()) throw ApiException(400, "اختر عضواً واحداً على الأقل")
        val id = db.insert("chats", JSONObject().put("kind", "group").put("title", title).put("created_by", me)).str("id")
        join(id, me, "admin")
        ids.forEach { join(id, it, "member") }
        id
    }
    rpc("group_rename") { c ->
        val t = c.args.str("t").trim()
        if (t.isEmpty()) throw ApiException(400, "اكتب اسم المجموعة")
        group(c) { canEdit(c, it) }.put("title", t); null
    }
    rpc("group_set_description") { c -> group(c) { canEdit(c, it) }.put("description", c.args.str("d")); null }
    rpc("group_set_photo") { c -> group(c) { canEdit(c, it) }.put("photo_url", c.args.str("p")); null }
    rpc("group_set_permissions") { c ->
        group(c) { admin(it.str("id"), c.uid) }
            .put("member_add", c.args.optBoolean("add_members")).put("member_edit", c.args.optBoolean("edit_info")); null
    }
    rpc("group_set_admin") { c ->
        val chat = group(c) { admin(it.str("id"), c.uid) && c.args.str("u") != c.uid }
        val m = member(chat.str("id"), c.args.str("u")) ?: throw ApiException(404, "ليس عضواً")
        m.put("role", if (c.args.optBoolean("make")) "admin" else "member"); null
    }
    rpc("group_remove") { c ->
        val u = c.args.str("u")
        val chat = group(c) { admin(it.str("id"), c.uid) && u != c.uid && (!admin(it.str("id"), u) || it.str("created_by") == c.uid) }
        db.rows("chat_members").removeAll { it.str("chat_id") == chat.str("id") && it.str("user_id") == u }; null
    }
    rpc("group_add_member") { c ->
        val u = c.args.str("u")
        val chat = group(c) { canAdd(c, it) }
        if (profileOf(u) == null) throw ApiException(404, "المستخدم غير موجود")
        join(chat.str("id"), u, "member"); null
    }
    rpc("group_leave") { c ->
        val chat = group(c) { true }
        db.rows("chat_members").removeAll { it.str("chat_id") == chat.str("id") && it.str("user_id") == c.uid }; null
    }
    // The code stays until it is reset or revoked; a reset makes the old one stop working.
    rpc("group_invite") { c ->
        val chat = group(c) { canAdd(c, it) }
        if (chat.str("invite_code").isEmpty() || c.args.optBoolean("reset")) chat.put("invite_code", randomToken().take(10))
        chat.str("invite_code")
    }
    rpc("group_revoke_invite") { c -> group(c) { canAdd(c, it) }.put("invite_code", JSONObject.NULL); null }
}
