/*
 * Post comments from MainActivity (the feed's comments sheet): reading a post's comments with their
 * authors and times, adding one (seen in the list and, once the sheet closes, in the post's count),
 * opening a commenter's profile; then the rule that a blank comment is not sent.
 */
package com.norvenor.seunative

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollToNode
import java.time.Instant
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class CommentsTest : AppTest() {
    private lateinit var me: String
    private lateinit var bob: String
    private var post = ""

    /** Signs in "me", makes Bob, Ali's post and [seed], opens the feed and the post's comments. */
    private fun open(seed: () -> Unit = {}) {
        me = signedIn("me@seu.test") { put("full_name", "Mona Said") }
        val ali = account("ali@seu.test") { put("full_name", "Ali Hassan") }
        bob = account("bob@seu.test") { put("full_name", "Bob Nabil") }
        post = server.db.insert("posts", JSONObject().put("author", ali).put("body", "Exam tomorrow").put("kind", "post")).getString("id")
        seed()
        launch()
        val tag = "post_comment_$post"
        compose.waitUntil(8_000) {
            try { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasTestTag(tag)); true } catch (_: AssertionError) { false }
        }
        click(compose.onNodeWithTag(tag))
        waitText("التعليقات")
    }

    private fun comment(author: String, body: String, secondsAgo: Long) = server.db.insert("comments",
        JSONObject().put("post_id", post).put("author", author).put("body", body).put("created_at", Instant.now().minusSeconds(secondsAgo).toString()))

    private fun comments() = server.db.rows("comments")

    @Test fun readAPostsCommentsWithAuthorsAndTimes() {
        open { comment(bob, "Good luck", 300); comment(me, "Thanks", 7_200) }
        for (t in listOf("Good luck", "Bob Nabil", "منذ 5 د", "Thanks", "Mona Said", "منذ 2 س")) waitText(t)
    }

    @Test fun addACommentAndSeeItInTheListAndTheCount() {
        open()
        type("comment_input", "  See you there ")
        click(compose.onNodeWithTag("comment_send"))
        compose.waitUntil(8_000) { comments().isNotEmpty() }
        val row = comments().single()
        assertEquals("See you there", row.getString("body")); assertEquals(me, row.getString("author"))
        // Closing the sheet refreshes the feed's count.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().runOnMainSync {
            ShadowDialog.getLatestDialog().onBackPressed()
        }
        waitText("💬 1")
    }

    @Test fun openACommentersProfile() {
        open { comment(bob, "Ask me", 60) }
        click("Bob Nabil")
        // The profile page is pushed over the feed.
        compose.waitUntil(8_000) { !shown("Exam tomorrow") && !shown("Ask me") }
        assertTrue(shown("تم تصميم التطبيق"))
        back()
        waitText("Exam tomorrow")
    }

    // ---- rules ----

    @Test fun aBlankCommentIsNotSent() {
        open()
        type("comment_input", "   ")
        compose.onNodeWithTag("comment_send").assertIsNotEnabled()
        assertTrue(comments().isEmpty())
    }
}
