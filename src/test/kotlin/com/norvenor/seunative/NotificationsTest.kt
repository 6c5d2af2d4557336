/*
 * The notifications page from the top bar's bell: today and this week with the kind chips, opening
 * one (read, and its chat), "mark all read" and the bell's count, the permission prompt; then the
 * rules they rest on: the caller's own rows only, direct chats and mentions, failures.
 */
package com.norvenor.seunative

import android.Manifest
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import java.time.OffsetDateTime
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Each test seeds rows through server.db, opens the page and then checks both the screen and the
 * notifications rows. people() sets me and omar, so it must run before chat(), message() or
 * mine(). The permission test never uses them and signs in directly.
 */
class NotificationsTest : AppTest() {
    /**
     * Set only in people(); chat(), message() and mine() all read it, so calling them first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var me: String
    private lateinit var omar: String

    /** Sara signed in, Omar another student, a post of Sara's. */
    private fun people(): String {
        me = signedIn("sara@seu.test")
        omar = account("omar@seu.test") { put("full_name", "Omar Adel").put("avatar_url", "http://img/omar.png") }
        // The generated id of Sara's post is returned, so tests can hang likes and comments from
        // Omar on it.
        return server.db.insert("posts", JSONObject().put("author", me).put("body", "hi")).getString("id")
    }

    /**
     * Both me and omar become members, so this must follow people(). The title defaults to empty,
     * and the direct chat is created without one, yet the direct-chat test still expects the chat
     * to open titled with Omar's full_name.
     */
    private fun chat(id: String, kind: String, title: String = "") {
        server.db.insert("chats", JSONObject().put("id", id).put("kind", kind).put("title", title))
        for (u in listOf(me, omar)) server.db.insert("chat_members", JSONObject().put("chat_id", id).put("user_id", u))
    }

    /**
     * Omar always sends, so the notification a message raises is Sara's, and tests find it through
     * mine().
     */
    private fun message(chat: String, body: String) =
        server.db.insert("chat_messages", JSONObject().put("chat_id", chat).put("sender", omar).put("body", body))

    /**
     * Keeps only the signed-in user's rows, so rows seeded for omar never enter counts or read
     * checks.
     */
    private fun mine() = server.db.rows("notifications").filter { it.getString("user_id") == me }

    /**
     * Joins the bell's Text semantics into one string. A bell with no text gives "", which is how
     * a cleared count is detected, not "0".
     */
    private fun badge() = compose.onNodeWithTag("bell").fetchSemanticsNode().config
        .getOrNull(SemanticsProperties.Text)?.joinToString().orEmpty()

    /**
     * Waits for the bell before tapping it and then for the page title, so callers can query
     * entries at once.
     */
    private fun openPage() { launch(); waitTag("bell"); click(compose.onNodeWithTag("bell")); waitText("الإشعارات") }

    /**
     * compose.waitUntil throws after 8 seconds if the text is still shown, failing the test.
     */
    private fun gone(text: String) = compose.waitUntil(8_000) { !shown(text) }

    @Test fun todayAndThisWeekWithTheKindChips() {
        val post = people()
        server.db.insert("post_likes", JSONObject().put("post_id", post).put("user_id", omar))
        server.db.insert("comments", JSONObject().put("post_id", post).put("author", omar).put("body", "nice"))
        // Backdated three days so the entry belongs under the week heading rather than today.
        server.db.insert("notifications", JSONObject().put("user_id", me).put("kind", "follow").put("text", "old follow")
            .put("read", true).put("created_at", OffsetDateTime.now().minusDays(3).toString()))
        openPage()
        waitText("Omar Adel: أعجب بمنشورك")
        for (t in listOf("اليوم", "Omar Adel: علّق على منشورك", "هذا الأسبوع", "old follow")) assertTrue(t, shown(t))
        // Picking a kind chip filters the list: the like entry goes, the comment entry stays, and
        // the week section with the follow entry is hidden.
        click("تعليقات")
        gone("أعجب بمنشورك")
        assertTrue(shown("علّق على منشورك"))
        assertFalse(shown("هذا الأسبوع"))
        // onNodeWithText matches the whole text by default, which is why it tells the short chip
        // apart from the longer label.
        click(compose.onNodeWithText("الكل"))  // not "قراءة الكل"
        waitText("old follow")
    }

    @Test fun openingAGroupMessageMarksItReadAndOpensTheGroup() {
        people()
        chat("g1", "group", "Study group")
        message("g1", "see you at 5")
        openPage()
        click("see you at 5")
        // The opened chat page is identified by a tag that spells out its id, title, avatar and
        // group flag.
        waitTag("Chat(id=g1, title=Study group, avatar=, group=true)")
        // single() also proves the group message raised exactly one notification for Sara.
        assertTrue(mine().single().getBoolean("read"))
    }

    @Test fun markAllReadZeroesTheBell() {
        val post = people()
        server.db.insert("post_likes", JSONObject().put("post_id", post).put("user_id", omar))
        // A like plus a follow give two unread rows, which is why the bell waits for "2".
        server.db.insert("follows", JSONObject().put("follower", omar).put("followee", me))
        launch()
        waitTag("bell")
        compose.waitUntil(8_000) { badge() == "2" }
        click(compose.onNodeWithTag("bell"))
        click("قراءة الكل")
        gone("قراءة الكل")
        // Returning to the bell's screen must drop the count entirely, leaving "".
        back()
        compose.waitUntil(8_000) { badge() == "" }
        assertTrue(mine().all { it.getBoolean("read") })
    }

    @Test fun thePermissionPromptOnFirstOpen() {
        signedIn("sara@seu.test")
        openPage()
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity()).lastRequestedPermission.requestedPermissions.toList())
        // With the permission granted on the shadow application, the second open's activity must
        // make no request at all.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        openPage()
        assertNull(shadowOf(activity()).lastRequestedPermission)
    }

    private fun activity(): ComponentActivity {
        var a: ComponentActivity? = null
        // ActivityLifecycleMonitorRegistry must be queried on the main thread, hence runOnIdle.
        // single() fails if zero or several activities are resumed.
        compose.runOnIdle { a = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single() as ComponentActivity }
        return a!!
    }

    // ---- rules and branches ----

    @Test fun eachSeesAndMarksOnlyTheirOwnRows() {
        val post = people()
        server.db.insert("post_likes", JSONObject().put("post_id", post).put("user_id", omar))
        // Omar's own row must neither be shown to Sara nor marked read by her.
        server.db.insert("notifications", JSONObject().put("user_id", omar).put("kind", "like").put("text", "not mine"))
        server.db.insert("post_likes", JSONObject().put("post_id", post).put("user_id", me))  // one's own like tells nobody
        openPage()
        waitText("أعجب بمنشورك")
        assertFalse(shown("not mine"))
        click("قراءة الكل")
        gone("قراءة الكل")
        // Sara holds exactly one row, Omar's like; her own like added nothing.
        assertEquals(1, mine().size)
        assertFalse(server.db.rows("notifications").single { it.getString("user_id") == omar }.getBoolean("read"))
    }

    @Test fun aDirectChatOpensWithThePeerAndAMentionCountsAsOne() {
        people()
        chat("d1", "direct")
        message("d1", "hello @sara")
        // "@sara" in a direct chat yields one row of kind mention, not a message row plus a
        // mention.
        assertEquals("mention", mine().single().getString("kind"))
        openPage()
        click("hello @sara")
        // With no chat title, the peer's full_name and avatar_url from people() are used, and
        // group is false.
        waitTag("Chat(id=d1, title=Omar Adel, avatar=http://img/omar.png, group=false)")
    }

    @Test fun aFailedMarkAllShowsItsMessageAndAFailedLookupStillOpensTheChat() {
        people()
        chat("g1", "group", "Study group")
        message("g1", "see you at 5")
        openPage()
        waitText("see you at 5")
        // Stopping the server after the list loaded makes both the mark-all call and the chat
        // lookup fail.
        server.stop()
        click("قراءة الكل")
        waitText("تعذر التحديث")
        click("see you at 5")
        // The failed lookup still navigates, with a fixed fallback title, an empty avatar and
        // group=false, even though g1 is a group.
        waitTag("Chat(id=g1, title=محادثة, avatar=, group=false)")
    }
}
