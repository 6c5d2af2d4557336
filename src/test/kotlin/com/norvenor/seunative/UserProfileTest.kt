/*
 * Another user's profile from MainActivity, reached from a post's more menu in the feed: viewing
 * it, following and unfollowing, messaging, sharing, reporting, zooming a photo from the grid, a
 * video from the grid opening reels and a missing profile; then the own-profile and failure
 * branches the screen rests on.
 */
package com.norvenor.seunative

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithTag
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class UserProfileTest : AppTest() {
    private lateinit var me: String
    private lateinit var ali: String

    /**
     * Inserts a row of kind post straight into the table and returns its generated id; extra adds
     * or overrides fields such as media or created_at before the insert.
     */
    private fun post(author: String, body: String, extra: JSONObject.() -> Unit = {}): String =
        server.db.insert("posts", JSONObject().put("author", author).put("body", body).put("kind", "post").apply(extra)).getString("id")

    /** Signs in Mona, makes Ali with one post, seeds, then opens [whose] profile from that post's more menu. */
    private fun open(whose: () -> String = { ali }, seed: () -> Unit = {}) {
        me = signedIn("me@seu.test") { put("full_name", "Mona Said") }
        ali = account("ali@seu.test") { put("full_name", "Ali Hassan").put("is_verified", true) }
        seed()
        val id = post(whose(), "Hello from the feed") { put("created_at", "2030-01-01T00:00:00Z") } // the newest, on top
        launch()
        // The first feed load gets a longer wait than the 8-second waits used everywhere after it.
        waitTag("post_more_$id", 15_000)
        click(compose.onNodeWithTag("post_more_$id"))
        // The more menu is a platform dialog list, not Compose, so the item is found by its label
        // through Robolectric's shadow and clicked by index; a missing label gives index -1.
        val d = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        d.clickOnItem(d.items.indexOfFirst { it.toString() == "الملف الشخصي" })
        compose.waitForIdle()
        // The profile has replaced the feed once the feed post's text is gone.
        compose.waitUntil(8_000) { !shown("Hello from the feed") }
    }

    private fun rows(table: String) = server.db.rows(table)
    /**
     * Counts nodes whose whole text is s; substring matching is off by default, so "0" does not
     * match "10". Used where one digit shows on several counters.
     */
    private fun exactly(s: String) = compose.onAllNodesWithText(s).fetchSemanticsNodes().size
    private fun until(f: () -> Boolean) = compose.waitUntil(8_000) { f() }

    /** The grid's tiles sit below the header: scrolls to the first one and returns them all. */
    private fun tiles(): SemanticsNodeInteractionCollection {
        // performScrollToNode throws AssertionError while the list or a tile is not there yet;
        // catching it turns each attempt into false, so until retries for up to 8 seconds.
        until { try { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasTestTag("profile_post")); true } catch (_: AssertionError) { false } }
        return compose.onAllNodes(hasTestTag("profile_post"))
    }

    private fun activity(): Activity {
        var a: Activity? = null
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().runOnMainSync {
            // The lifecycle registry has to be read on the main thread; first() throws if no
            // activity is resumed.
            a = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).first()
        }
        return a!!
    }

    // ---- the jobs ----

    @Test fun viewAProfile() {
        open {
            val bob = account("bob@seu.test") { put("full_name", "Bob") }
            post(ali, "A clip") { put("image_path", "http://127.0.0.1:1/v.mp4").put("media_type", "video") }
            // Ali reposts Bob's post, which is what the repost tab counts and what shows as the
            // single tile at the end.
            server.db.insert("reposts", JSONObject().put("user_id", ali).put("post_id", post(bob, "Bob's")))
            server.db.insert("follows", JSONObject().put("follower", bob).put("followee", ali))
            server.db.insert("follows", JSONObject().put("follower", me).put("followee", bob))
            server.db.insert("follows", JSONObject().put("follower", ali).put("followee", me))
        }
        waitText("@ali")
        assertTrue(shown("Ali Hassan")); assertTrue(shown(" ✓")); assertTrue(shown("Engineering · CS"))
        assertEquals(1, exactly("2")) // posts: a photo and a video
        assertEquals(2, exactly("1")) // one follower (Bob), one followed (Mona)
        assertTrue(shown("1 متابعون مشتركون")) // Mona follows Bob, who follows Ali
        assertTrue(shown("الصور 1")); assertTrue(shown("الفيديو 1")); assertTrue(shown("إعادة النشر 1"))
        assertFalse(shown("المحفوظات"))
        click("إعادة النشر 1")
        assertEquals(1, tiles().fetchSemanticsNodes().size)
    }

    @Test fun followAndUnfollow() {
        open()
        waitText("@ali")
        // A fresh Ali has 0 followers and 0 followed, so two nodes read 0.
        assertEquals(2, exactly("0"))
        click("متابعة")
        waitText("إلغاء المتابعة")
        // The flipped label alone does not prove the write, so the follows row is awaited on its
        // own.
        until { rows("follows").isNotEmpty() }
        assertEquals(me, rows("follows").single().getString("follower"))
        assertEquals(ali, rows("follows").single().getString("followee"))
        until { exactly("0") == 1 } // the follower count moved to 1
        click("إلغاء المتابعة")
        // The label and the deleted row are awaited together, since either can come first.
        until { !shown("إلغاء المتابعة") && rows("follows").isEmpty() }
        until { exactly("0") == 2 }
    }

    @Test fun messageOpensTheChatTitledWithTheirName() {
        open()
        click("رسالة")
        // start_dm inserts the chat row; waiting for it keeps the test from racing the request.
        until { rows("chats").isNotEmpty() }
        val chat = rows("chats").single()
        assertEquals("direct", chat.getString("kind"))
        // The expected tag is built from the page value, so it carries both the chat id and the
        // title Ali Hassan.
        waitTag(Page.Chat(chat.getString("id"), "Ali Hassan").toString())
        // A second message reopens the same direct chat.
        back(); waitText("@ali"); click("رسالة")
        waitTag(Page.Chat(chat.getString("id"), "Ali Hassan").toString())
        assertEquals(1, rows("chats").size)
    }

    @Test fun shareTheProfile() {
        open()
        waitText("@ali")
        click(compose.onNodeWithTag("profile_menu")); click("مشاركة")
        // The share goes out as a chooser wrapping the text intent, so the text is read from its
        // EXTRA_INTENT; nextStartedActivity is null if nothing started.
        val sent = shadowOf(activity()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, sent.action)
        @Suppress("DEPRECATION") val inner = sent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Ali Hassan (@ali) - Northfield Academy", inner.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun reportTheUser() {
        open()
        waitText("@ali")
        click(compose.onNodeWithTag("profile_menu")); click("إبلاغ")
        // Waiting for the thank-you notice first means the reports row exists before single()
        // reads it; single() fails on zero rows or several.
        waitText("شكراً — سيراجع الإداريون بلاغك")
        val r = rows("reports").single()
        assertEquals(me, r.getString("reporter")); assertEquals(ali, r.getString("reported_user")); assertEquals("profile", r.getString("reason"))
    }

    @Test fun aPhotoFromTheGridZooms() {
        open { post(ali, "Pic") { put("image_path", "http://127.0.0.1:1/p.png").put("media_type", "image") } }
        click(tiles().onFirst())
        waitTag("photo_zoom")
        click(compose.onNodeWithTag("photo_zoom"))
        // Tapping the zoomed photo closes it, so the test waits until no node carries the tag.
        until { compose.onAllNodes(hasTestTag("photo_zoom")).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun aVideoFromTheGridOpensReels() {
        open { post(ali, "A clip") { put("image_path", "http://127.0.0.1:1/v.mp4").put("media_type", "video") } }
        click("الفيديو 1")
        click(tiles().onFirst())
        waitTag(Page.Reels.toString())
        waitText("A clip")
    }

    @Test fun aMissingProfileShowsItsErrorAndAWayBack() {
        // No profile has this id, so loading fails, but the post still names it as author, so the
        // feed shows the post and its menu leads here.
        open(whose = { "00000000-0000-0000-0000-00000000dead" })
        waitText("تعذر تحميل الملف")
        click("رجوع")
        // Back returns to the feed, where the post shows again.
        waitText("Hello from the feed")
    }

    // ---- the branches ----

    @Test fun ownProfileHasTheSavedTabAndNoFollowMessageOrReport() {
        // With whose returning me, the top post is Mona's own, so its menu opens her own profile;
        // the seeded save is of a post by Ali.
        open(whose = { me }) {
            server.db.insert("post_saves", JSONObject().put("user_id", me).put("post_id", post(ali, "Kept")))
        }
        waitText("@me")
        assertTrue(shown("المحفوظات 1"))
        assertFalse(shown("رسالة")); assertFalse(shown("متابعة"))
        click(compose.onNodeWithTag("profile_menu"))
        assertTrue(shown("مشاركة")); assertFalse(shown("إبلاغ"))
    }

    @Test fun aChatThatCannotStartShowsANoticeAndStays() {
        open()
        waitText("@ali")
        // This runs after the profile has loaded, so the screen still shows Ali. rows gives the
        // live stored list, so removeIf changes the table itself.
        rows("profiles").removeIf { it.getString("id") == ali } // start_dm refuses a user with no profile
        click("رسالة")
        waitText("تعذر فتح المحادثة")
        // The notice leaves the screen where it was, and no chat row was made.
        assertTrue(shown("@ali")); assertTrue(rows("chats").isEmpty())
    }
}
