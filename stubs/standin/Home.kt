/*
 * Backend stand-in for tests and the start: the home feed. posts, post_likes, reposts, follows,
 * reports, blocks and hidden_posts are plain tables (the engine fills id and created_at); a
 * post_saves read shows the caller's own rows; a post is out of sight for whoever hid it
 * (hidden_posts) or blocked its author (blocks).
 */
package standin

internal fun StandIn.homeArea() {
    rule("post_saves") { uid, row -> row.str("user_id") == uid }
    rule("posts") { uid, row ->
        db.rows("hidden_posts").none { it.str("post_id") == row.str("id") && it.str("user_id") == uid } &&
            db.rows("blocks").none { it.str("blocker") == uid && it.str("blocked") == row.str("author") }
    }
}
