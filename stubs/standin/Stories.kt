/*
 * Backend stand-in for tests and the start: stories. A story lasts a day: an insert that sends no
 * expires_at gets now + 24 h. story_views (story_id, viewer), community_comments and
 * community_comment_reactions are plain tables; a reaction is one row per comment, user and emoji.
 * Story replies go through the chat's start_dm and chat_messages (Chat.kt).
 */
package standin

import java.time.Instant
import java.time.temporal.ChronoUnit

internal fun StandIn.storiesArea() {
    defaults("stories") { s ->
        if (isNull(s.opt("expires_at"))) s.put("expires_at", Instant.now().plus(1, ChronoUnit.DAYS).toString())
    }
    defaults("community_comment_reactions") { r ->
        val same = db.rows("community_comment_reactions").any { o ->
            listOf("comment_id", "user_id", "emoji").all { o.str(it) == r.str(it) }
        }
        if (same) throw ApiException(409, "duplicate key value violates unique constraint", "23505")
    }
}
