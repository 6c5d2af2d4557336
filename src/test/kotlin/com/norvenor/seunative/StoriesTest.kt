/*
 * Stories from MainActivity: the tray at the top of the home feed (own slot first, unseen rings
 * marked), publishing a picked image, watching in order with seen marks, replying with text and a
 * heart as chat messages, reporting, deleting your stories after confirming, a story's comments
 * and reactions, and a user's stories from the ring on their profile; then the rules they rest on.
 */
package com.norvenor.seunative

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class StoriesTest : AppTest() {
    /**
     * Ids of the signed-in user and of a second account. Both are set by open before any seeding
     * runs.
     */
    private lateinit var me: String
    private lateinit var ali: String

    /** Signs in Mona, makes Ali, seeds, then opens the app on the feed. */
    private fun open(seed: () -> Unit = {}) {
        // Both accounts exist before seed runs, so seeding can refer to their ids. Launch comes
        // last, so the app loads the seeded rows.
        me = signedIn("me@seu.test") { put("full_name", "Mona Said") }
        ali = account("ali@seu.test") { put("full_name", "Ali Hassan") }
        seed()
        launch()
    }

    /**
     * JUnit creates a new instance for each test, so every test's stories start at minute 10 and
     * count up.
     */
    private var minute = 10

    /** A story with no expires_at (the stand-in gives it a day); each is a minute newer than the last. */
    private fun story(author: String, extra: JSONObject.() -> Unit = {}): String =
        server.db.insert("stories", JSONObject().put("author", author).put("media_url", "story-$minute.jpg")
            .put("media_type", "image").put("created_at", "2026-01-01T10:${minute++}:00Z").apply(extra)).getString("id")

    private fun rows(table: String) = server.db.rows(table)
    private fun until(f: () -> Boolean) = compose.waitUntil(8_000) { f() }
    /**
     * Waits until a node with this content description exists (fetchSemanticsNode throws
     * AssertionError while none does), then clicks it.
     */
    private fun desc(d: String) { compose.waitUntil(8_000) { try { compose.onNodeWithContentDescription(d).fetchSemanticsNode(); true } catch (_: AssertionError) { false } }
        click(compose.onNodeWithContentDescription(d)) }
    /**
     * The first node with exactly this text, for labels that can appear on several nodes.
     */
    private fun exact(t: String) = compose.onAllNodesWithText(t).onFirst()
    /**
     * Long-presses by touch input, then waits for idle so any menu or effect it opens is in place.
     */
    private fun longPress(t: String) { waitText(t); text(t).performTouchInput { longClick() }; compose.waitForIdle() }

    /** Opens [author]'s stories from the tray. */
    private fun watch(author: String) {
        compose.waitUntil(8_000) { compose.onAllNodesWithTag("story_unseen_$author").fetchSemanticsNodes().isNotEmpty() ||
            compose.onAllNodesWithTag("story_seen_$author").fetchSemanticsNodes().isNotEmpty() }
        val tag = if (compose.onAllNodesWithTag("story_unseen_$author").fetchSemanticsNodes().isNotEmpty()) "story_unseen_$author" else "story_seen_$author"
        click(compose.onNodeWithTag(tag))
        waitTag("story_media")
    }

    /**
     * Runs on the main thread, where the lifecycle monitor is queried, and takes the first resumed
     * activity. first() throws if none is resumed.
     */
    private fun activity(): Activity {
        var a: Activity? = null
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().runOnMainSync {
            a = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).first()
        }
        return a!!
    }

    private fun tagged(tag: String) = compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()

    // ---- the jobs ----

    @Test fun trayShowsYourSlotFirstAndMarksOthersUnseenStories() {
        lateinit var omar: String
        open {
            omar = account("omar@seu.test") { put("full_name", "Omar Adel") }
            story(ali)
            val seenOne = story(omar)
            story(me)
            // A view row for the viewer makes this author's ring count as seen, while the other
            // author's ring stays unseen.
            server.db.insert("story_views", JSONObject().put("story_id", seenOne).put("viewer", me))
        }
        waitTag("story_unseen_$ali")
        waitTag("story_seen_$omar")
        val add = text("قصتي").getBoundsInRoot()
        val mine = compose.onNodeWithTag("story_unseen_$me").getBoundsInRoot()
        val his = compose.onNodeWithTag("story_unseen_$ali").getBoundsInRoot()
        // The own ring must lie horizontally closer to the add slot than the other author's ring,
        // which places it first in the tray.
        assertTrue(kotlin.math.abs((mine.left - add.left).value) < kotlin.math.abs((his.left - add.left).value))
        assertTrue(shown("ستوريك"))
    }

    @Test fun publishAPickedImageAsAStory() {
        open()
        click("قصتي")
        pick(byteArrayOf(1, 2, 3))
        until { rows("stories").any { it.getString("author") == me } }
        val s = rows("stories").single()
        assertEquals("image", s.getString("media_type"))
        // The uploaded file's URL sits under post-media, in a folder named by the uploader's id.
        assertTrue(s.getString("media_url").contains("/post-media/$me/story-"))
        assertTrue(s.getString("expires_at") > s.getString("created_at"))
        waitTag("story_unseen_$me") // your own stories are never marked seen
    }

    @Test fun watchStoriesInOrderEachMarkedSeen() {
        lateinit var first: String
        lateinit var second: String
        open { first = story(ali); second = story(ali) }
        watch(ali)
        // Opening the viewer shows the older story first and records exactly one view, for it.
        until { rows("story_views").size == 1 }
        assertEquals(first, rows("story_views").single().getString("story_id"))
        // Tapping the media advances to the second story and records its view after the first.
        click(compose.onNodeWithTag("story_media"))
        until { rows("story_views").size == 2 }
        assertEquals(listOf(first, second), rows("story_views").map { it.getString("story_id") })
        assertTrue(rows("story_views").all { it.getString("viewer") == me })
        // A tap past the last story closes the viewer. The ring then turns seen.
        click(compose.onNodeWithTag("story_media"))
        waitTag("story_seen_$ali")
        assertFalse(tagged("story_media"))
    }

    @Test fun replyWithTextAndAHeartReachesTheAuthorAsChatMessages() {
        open { story(ali) }
        watch(ali)
        type("story_reply", "Nice one")
        desc("إرسال الرد")
        until { rows("chat_messages").size == 1 }
        // The heart waits, like the send arrow, until the reply in flight is done.
        compose.waitUntil(8_000) { compose.onAllNodesWithContentDescription("إرسال الرد").fetchSemanticsNodes().isNotEmpty() }
        desc("إعجاب")
        until { rows("chat_messages").size == 2 }
        assertEquals(listOf("Nice one", "❤️"), rows("chat_messages").map { it.getString("body") })
        assertTrue(rows("chat_messages").all { it.getString("sender") == me })
        // Both messages land in a single chat whose members are exactly the viewer and the story's
        // author.
        val chat = rows("chat_messages").map { it.getString("chat_id") }.distinct().single()
        assertEquals(setOf(me, ali), rows("chat_members").filter { it.getString("chat_id") == chat }.map { it.getString("user_id") }.toSet())
    }

    @Test fun reportAStory() {
        lateinit var id: String
        open { id = story(ali) }
        watch(ali)
        desc("إبلاغ")
        // Reporting starts a mail intent. The shadow of the resumed activity hands back the next
        // intent started from it.
        val sent = shadowOf(activity()).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sent.action)
        assertEquals("mailto:support@app.example", sent.dataString)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains(id))
    }

    @Test fun deleteYourStoriesOnlyAfterConfirming() {
        // Two own stories and one of the other author's, so deletion can be checked against both.
        open { story(me); story(me); story(ali) }
        waitTag("story_unseen_$me")
        longPress("قصتي"); click("حذف ستوري")
        waitText("حذف كل ستوريهاتك؟")
        // Declining the confirmation leaves both own stories in place.
        click(exact("لا"))
        assertEquals(2, rows("stories").count { it.getString("author") == me })
        longPress("قصتي"); click("حذف ستوري")
        waitText("حذف كل ستوريهاتك؟")
        // Confirming removes every own story but leaves the other author's one.
        click(exact("حذف"))
        until { rows("stories").none { it.getString("author") == me } }
        assertEquals(1, rows("stories").size)
        compose.waitUntil(8_000) { !tagged("story_unseen_$me") }
    }

    @Test fun readAStorysCommentsReactAndDeleteYourOwn() {
        lateinit var mine: String
        lateinit var his: String
        open {
            story(ali)
            // Comments hang off the story's author, with user_id naming the writer. One is written
            // by the viewer and one by the author.
            mine = server.db.insert("community_comments", JSONObject().put("author", ali).put("user_id", me).put("text", "my comment")).getString("id")
            his = server.db.insert("community_comments", JSONObject().put("author", ali).put("user_id", ali).put("text", "his comment")).getString("id")
        }
        watch(ali)
        desc("التعليقات")
        waitText("his comment"); waitText("my comment")
        // Both comments show a zero heart count, and the first match is pressed. The reaction may
        // go to either comment, which is why its comment_id is checked against both.
        click(exact("❤️ 0"))
        until { rows("community_comment_reactions").size == 1 }
        val r = rows("community_comment_reactions").single()
        assertEquals(me, r.getString("user_id")); assertEquals("❤️", r.getString("emoji"))
        assertTrue(r.getString("comment_id") in setOf(mine, his))
        // The other user's comment is long-pressed first, and it must survive. Long-pressing the
        // viewer's own comment then deletes it, leaving exactly one row.
        longPress("his comment")
        longPress("my comment")
        until { rows("community_comments").size == 1 }
        assertEquals(his, rows("community_comments").single().getString("id"))
    }

    @Test fun openAUsersStoriesFromTheRingOnTheirProfile() {
        lateinit var post: String
        open {
            story(ali)
            post = server.db.insert("posts", JSONObject().put("author", ali).put("body", "Hello from the feed").put("kind", "post")).getString("id")
        }
        // The feed post can take longer to appear than the default wait, so the wait here is 15
        // seconds.
        waitTag("post_more_$post", 15_000)
        click(compose.onNodeWithTag("post_more_$post"))
        // The post's menu is a platform AlertDialog. Its profile entry is found by its text and
        // clicked through the shadow.
        val d = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        d.clickOnItem(d.items.indexOfFirst { it.toString() == "الملف الشخصي" })
        compose.waitForIdle()
        waitTag("profile_story_ring")
        click(compose.onNodeWithTag("profile_story_ring"))
        waitTag("story_media")
        type("story_reply", "From your profile")
        desc("إرسال الرد")
        until { rows("chat_messages").any { it.getString("body") == "From your profile" } }
    }

    // ---- the rules they rest on ----

    @Test fun expiredStoriesStayOutOfTheTrayAndOwnStoriesAreNotMarkedSeen() {
        lateinit var omar: String
        open {
            omar = account("omar@seu.test") { put("full_name", "Omar Adel") }
            // An expiry in the past keeps this author out of the tray entirely, as neither tag may
            // appear.
            story(omar) { put("expires_at", "2020-01-01T00:00:00Z") }
            story(ali); story(me)
        }
        waitTag("story_unseen_$ali")
        assertFalse(tagged("story_unseen_$omar") || tagged("story_seen_$omar"))
        watch(me)
        assertFalse(tagged("story_reply")) // no reply composer on your own story
        click(compose.onNodeWithTag("story_media"))
        waitTag("story_unseen_$me")
        // Watching one's own stories to the end records no view rows.
        assertTrue(rows("story_views").isEmpty())
    }

    @Test fun aTooLargeImageAndAFailedReplyShowTheirMessages() {
        val ghost = server.auth.createUser("ghost@seu.test", PW) // no profile: start_dm refuses the chat
        open { story(ghost) }
        click("قصتي")
        // 5 × 1024 × 1024 + 1 = 5,242,881 bytes, one byte over the limit. It is refused with a
        // message, and no story row is written.
        pick(ByteArray(5 * 1024 * 1024 + 1))
        waitText("الصورة أقل من 5MB")
        assertTrue(rows("stories").none { it.getString("author") == me })
        watch(ghost)
        type("story_reply", "hello")
        desc("إرسال الرد")
        // The failed reply shows its message, and no chat message is stored.
        waitText("لا يمكن بدء هذه المحادثة")
        assertTrue(rows("chat_messages").isEmpty())
    }
}
