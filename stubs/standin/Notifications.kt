/*
 * Backend stand-in for tests and the start: notifications, written on the events their kinds name
 * (a like or a comment on one's post, a new follower, a chat message, a mention of one's @username
 * in a chat; premium through notify() from the RPCs that grant it). chat_list is in Chat.kt.
 */
package standin

import org.json.JSONObject

internal fun StandIn.notificationsArea() {
    defaults("notifications") { n -> if (!n.has("read")) n.put("read", false) }
    afterInsert("post_likes") { r -> notify(postAuthor(r.str("post_id")), r.str("user_id"), "like", r.str("post_id"), "أعجب بمنشورك") }
    afterInsert("comments") { r -> notify(postAuthor(r.str("post_id")), r.str("author"), "comment", r.str("post_id"), "علّق على منشورك") }
    afterInsert("follows") { r -> notify(r.str("followee"), r.str("follower"), "follow", r.str("follower"), "بدأ متابعتك") }
    // Every other member hears of a chat message; one whose @username the body names gets a mention.
    afterInsert("chat_messages") { m ->
        val chat = m.str("chat_id")
        for (member in db.rows("chat_members").filter { it.str("chat_id") == chat }) {
            val user = member.str("user_id")
            val handle = profileOf(user)?.str("username").orEmpty()
            val mention = handle.isNotEmpty() && "@$handle" in m.str("body")
            notify(user, m.str("sender"), if (mention) "mention" else "message", chat, m.str("body"))
        }
    }
}

private fun StandIn.postAuthor(post: String): String =
    db.rows("posts").firstOrNull { it.str("id") == post }?.str("author").orEmpty()

/** A notification for [user] about [actor] (none to oneself): the actor's name, then [what]. */
internal fun StandIn.notify(user: String, actor: String?, kind: String, ref: String, what: String) {
    if (user.isEmpty() || user == actor) return
    val name = profileOf(actor)?.str("full_name").orEmpty()
    db.insert("notifications", JSONObject().put("user_id", user).put("kind", kind).put("ref", ref)
        .put("text", if (name.isEmpty()) what else "$name: $what"))
}
