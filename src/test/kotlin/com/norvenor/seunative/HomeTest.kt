/*
 * The home feed from MainActivity (tab 2, the default): browsing, posting text and a picked image,
 * likes, saves, reposts and quotes, following an author, editing and deleting your own post, the
 * post's more menu, and opening the author's profile and reels; then the rules the feed rests on.
 */
package com.norvenor.seunative

import android.app.Activity
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * Each test seeds rows before launch or between launches, taps through the feed, and checks both
 * the screen and the rows the app wrote.
 */
class HomeTest : AppTest() {
    /**
     * Filled by open(), so every test here calls open before it reads me or ali.
     */
    private lateinit var me: String
    private lateinit var ali: String

    /** Signs in "me", makes the author Ali and opens the app on the feed. */
    private fun open(seed: () -> Unit = {}) {
        // Both accounts exist before seed runs, so seed can post as either one. It runs before
        // launch so that the first load sees its rows.
        me = signedIn("me@seu.test") { put("full_name", "Mona Said") }
        ali = account("ali@seu.test") { put("full_name", "Ali Hassan") }
        seed()
        launch()
    }

    /**
     * Starts at 10 so that created_at stays two digits: the first post gets 10:10 and the next
     * 10:11. JUnit makes a new instance per test, so the counter restarts for each one.
     */
    private var minute = 10

    /** A post; each one is a minute newer than the one before, so the feed shows the last first. */
    private fun post(author: String, body: String, extra: JSONObject.() -> Unit = {}): String =
        server.db.insert("posts", JSONObject().put("author", author).put("body", body).put("kind", "post")
            .put("created_at", "2025-01-01T10:${minute++}:00Z").apply(extra)).getString("id")

    /** Scrolls the feed to the node with [tag] and clicks it. */
    private fun tap(tag: String) {
        // seek throws AssertionError until the tagged node exists in the list, and the wait treats
        // that as a retry. The click then uses onNodeWithTag, which requires exactly one match.
        compose.waitUntil(8_000) { try { seek(hasTestTag(tag)); true } catch (_: AssertionError) { false } }
        click(compose.onNodeWithTag(tag))
    }

    /**
     * Scrolls the first scrollable node on screen, the feed list.
     */
    private fun seek(m: SemanticsMatcher) = compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(m)

    private fun until(f: () -> Boolean) = compose.waitUntil(8_000) { f() }

    /** Waits for [f] while letting the main thread run what comes back from the server between looks. */
    private fun settle(f: () -> Boolean) {
        // Up to 80 looks with a 100 ms sleep and an idle wait between failures, about eight
        // seconds in all. The sleep lets server replies posted to the main thread run between
        // checks.
        repeat(80) { if (!f()) { Thread.sleep(100); compose.waitForIdle() } }
        // A final check turns a timeout into a plain assertion failure.
        assertTrue(f())
    }

    private fun rows(table: String) = server.db.rows(table)

    /** Picks [label] in the dialog the app shows last (the post's more menu, the report reasons). */
    private fun menu(label: String) {
        // Each label is matched through its item's toString.
        val d = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        d.clickOnItem(d.items.indexOfFirst { it.toString() == label })
        // Lets the chosen item's effect reach the composition before the next step.
        compose.waitForIdle()
    }

    @Test fun browseTheFeedWithAuthorsAndCountsAndTheEmptyText() {
        open()
        // Before any post exists, the feed shows its empty text.
        waitText("لا توجد منشورات بعد")
        val bob = account("bob@seu.test")
        val id = post(ali, "Hello campus")
        server.db.insert("post_likes", JSONObject().put("post_id", id).put("user_id", bob))
        server.db.insert("post_saves", JSONObject().put("post_id", id).put("user_id", bob))
        server.db.insert("comments", JSONObject().put("post_id", id).put("author", bob).put("body", "hi"))
        // Relaunches so that the post, like, save and comment added after the first launch are
        // loaded.
        launch()
        waitText("Hello campus")
        // Bob's like counts but is not mine; Bob's save is not mine either.
        waitText("🤍 1"); waitText("💬 1")
        // "حفظ المنشور" is the unsaved label, the same one saveAndUnsave returns to.
        assertTrue(shown("Ali Hassan")); assertTrue(shown("حفظ المنشور"))
    }

    @Test fun createATextPostAndOneWithAnImageFromTheDevice() {
        open()
        click("ماذا يدور في ذهنك اليوم؟")
        // Publish is disabled while there is nothing to post.
        compose.onNode(hasText("نشر") and hasClickAction()).assertIsNotEnabled()
        type("home_compose", "My first post")
        click(compose.onNode(hasText("نشر") and hasClickAction()))
        until { rows("posts").isNotEmpty() }
        assertEquals(me, rows("posts").single().getString("author"))
        compose.waitUntil(8_000) { compose.onAllNodesWithTag("home_compose").fetchSemanticsNodes().isEmpty() }  // the sheet closes

        // The PNG is written to a cache file, and that file's uri is sent back as the picker
        // result.
        val png = File(ctx.cacheDir, "pic.png").apply { writeBytes(PNG) }
        click("ماذا يدور في ذهنك اليوم؟")
        click("➕ إضافة وسائط")
        val act = shadowOf(activity())
        // Answers the intent the media button started, with RESULT_OK and the file uri, as if the
        // user had picked it.
        act.receiveResult(act.nextStartedActivityForResult.intent, Activity.RESULT_OK, android.content.Intent().setData(Uri.fromFile(png)))
        waitText("صورة مرفقة")
        type("home_compose", "With a picture")
        click(compose.onNode(hasText("نشر") and hasClickAction()))
        until { rows("posts").size == 2 }
        val row = rows("posts").first { it.getString("body") == "With a picture" }
        assertEquals("image", row.getString("media_type"))
        // image_path is a public post-media URL. The part after the bucket is the storage path,
        // whose bytes must equal PNG.
        val path = row.getString("image_path").substringAfter("/public/post-media/")
        assertTrue(server.storage.bytes("post-media", path)!!.contentEquals(PNG))
    }

    @Test fun thePhotoChipOpensTheImagePickerAtOnceAndAPictureAloneIsPosted() {
        open()
        // The composer's "صورة" chip, as opposed to the media button inside the sheet.
        click(compose.onNode(hasText("صورة") and hasClickAction()))
        val act = shadowOf(activity())
        val request = act.nextStartedActivityForResult
        // The picker request asks for images only.
        assertEquals("image/*", request.intent.type)
        act.receiveResult(request.intent, Activity.RESULT_OK, android.content.Intent().setData(Uri.fromFile(File(ctx.cacheDir, "pic.png").apply { writeBytes(PNG) })))
        waitText("صورة مرفقة")
        click(compose.onNode(hasText("نشر") and hasClickAction()))  // a picture alone is a post
        until { rows("posts").any { it.optString("media_type") == "image" } }
    }

    @Test fun likeAndUnlike() {
        var id = ""
        open { id = post(ali, "Like me") }
        // The first tap shows "❤️ 1" and writes my post_likes row; the second tap brings back "🤍
        // 0" and deletes the row.
        tap("post_like_$id"); waitText("❤️ 1")
        until { rows("post_likes").isNotEmpty() }
        assertEquals(me, rows("post_likes").single().getString("user_id"))
        tap("post_like_$id"); waitText("🤍 0")
        until { rows("post_likes").isEmpty() }
    }

    @Test fun saveAndUnsave() {
        var id = ""
        open { id = post(ali, "Keep me"); server.db.insert("comments", JSONObject().put("post_id", id).put("author", ali).put("body", "hi")) }
        waitText("💬 1")  // the feed's load has read the saves before the comment counts
        // "🔖 محفوظ" is the saved label.
        tap("post_save_$id"); waitText("🔖 محفوظ")
        until { rows("post_saves").size == 1 }
        tap("post_save_$id"); waitText("حفظ المنشور")
        until { rows("post_saves").isEmpty() }
    }

    @Test fun repostAndQuote() {
        var id = ""
        open { id = post(ali, "Worth sharing") }
        // The repost button offers a choice; a plain repost writes a reposts row for me and the
        // post.
        tap("post_repost_$id"); click("إعادة نشر")
        until { rows("reposts").any { it.getString("post_id") == id && it.getString("user_id") == me } }
        tap("post_repost_$id"); click("اقتباس")
        // A quote opens a draft field tagged with the quoted post's id.
        type("post_draft_$id", "So true")
        click("نشر الاقتباس")
        until { rows("posts").any { it.optString("body") == "So true" } }
        val q = rows("posts").first { it.optString("body") == "So true" }
        // repost_of is an array, and its first element is the quoted post's id.
        assertEquals(me, q.getString("author")); assertEquals(id, q.getJSONArray("repost_of").getString(0))
    }

    @Test fun followAPostsAuthor() {
        open { post(ali, "Follow me") }
        // Only Ali's post is on the feed, so the single "متابعة" button belongs to him.
        click("متابعة")
        until { rows("follows").any { it.getString("follower") == me && it.getString("followee") == ali } }
        // The toast appears after the server answers, so settle lets the main thread run until it
        // does.
        settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("تمت متابعة Ali Hassan", ShadowToast.getTextOfLatestToast())
    }

    @Test fun editAndDeleteYourOwnPost() {
        var id = ""
        open { id = post(me, "Draft text") }
        waitText("Draft text")
        // Your own post has no follow button.
        assertFalse(shown("متابعة"))
        click("تعديل")
        // The draft starts with the old text, so it is cleared before typing.
        clear("post_draft_$id"); type("post_draft_$id", "Final text")
        click("حفظ التعديل")
        waitText("Final text")
        until { rows("posts").single().getString("body") == "Final text" }
        click("حذف")
        // Deleting the only post removes its row and brings back the feed's empty text.
        settle { rows("posts").isEmpty() && shown("لا توجد منشورات بعد") }
    }

    @Test fun moreMenuPinsBlocksReportsAndHides() {
        val bob = account("bob@seu.test") { put("full_name", "Bob Nabil") }
        var mine = ""; var a1 = ""; var b1 = ""
        // Bob's post is inserted last and is therefore newest, so it is waited for once the feed
        // has loaded.
        open { mine = post(me, "My own"); a1 = post(ali, "Ali one"); post(ali, "Ali two"); b1 = post(bob, "Bob one") }
        waitText("Bob one")
        // Pinning my own post sets pinned on its row.
        tap("post_more_$mine"); menu("تثبيت في الملف")
        until { rows("posts").first { it.getString("id") == mine }.optBoolean("pinned") }
        // "إبلاغ" opens a second dialog of reasons. The chosen reason, the post and its author are
        // written as a report.
        tap("post_more_$a1"); menu("إبلاغ"); menu("إزعاج")
        until { rows("reports").any { it.getString("post_id") == a1 && it.getString("reported_user") == ali && it.getString("reason") == "إزعاج" } }
        tap("post_more_$b1"); menu("إخفاء المنشور")
        // Hiding writes one hidden_posts row and drops only that post from the screen.
        settle { rows("hidden_posts").size == 1 && !shown("Bob one") }
        tap("post_more_$a1"); menu("حظر المستخدم")
        // Blocking from one of Ali's posts drops both of his posts.
        settle { !shown("Ali one") && !shown("Ali two") }
        // They stay out after a reload: the server keeps the block and the hide.
        launch()
        waitText("My own")
        // "Ali t" matches the start of "Ali two".
        assertFalse(shown("Ali t")); assertFalse(shown("Bob one"))
    }

    @Test fun openTheAuthorsProfileFromAPost() {
        var id = ""
        open { id = post(ali, "Who wrote this") }
        // The more menu also opens the author's profile.
        tap("post_more_$id"); menu("الملف الشخصي")
        // The profile page is pushed over the feed.
        until { !shown("Who wrote this") }
        // "تم تصميم التطبيق" stays on screen over a profile, while the reels test shows that the
        // reels page hides it.
        assertTrue(shown("تم تصميم التطبيق"))
        back()
        waitText("Who wrote this")
    }

    @Test fun openReelsFromAVideoPost() {
        var id = ""
        // A video media_type with a URL gives the post a reels button.
        open { id = post(ali, "Watch") { put("image_path", "http://127.0.0.1/v.mp4").put("media_type", "video") } }
        tap("post_reels_$id")
        // The reels page is pushed: it hides the feed and the bottom bar (ReelsTest drives it).
        waitTag(Page.Reels.toString())
        // The text that the profile page keeps must disappear here.
        until { !shown("تم تصميم التطبيق") }
        back()
        waitText("Watch")
    }

    // ---- rules and error paths ----

    @Test fun aPictureThatCannotBeReadIsNotPosted() {
        open()
        click("ماذا يدور في ذهنك اليوم؟")
        click("➕ إضافة وسائط")
        val act = shadowOf(activity())
        act.receiveResult(act.nextStartedActivityForResult.intent, Activity.RESULT_OK,
            android.content.Intent().setData(Uri.fromFile(File(ctx.cacheDir, "gone.png"))))
        // The attachment is still shown; the failure comes only when the file is read at publish
        // time.
        waitText("صورة مرفقة")
        type("home_compose", "Lost picture")
        click(compose.onNode(hasText("نشر") and hasClickAction()))
        waitText("تعذّر النشر")
        // After the error, no post row exists.
        until { rows("posts").isEmpty() }
    }

    private fun activity(): Activity {
        var a: Activity? = null
        // The lifecycle monitor is read on the main thread. first() throws if no activity is
        // resumed.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().runOnMainSync {
            // Takes the activity in the RESUMED stage, whose shadow holds the started requests.
            a = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).first()
        }
        return a!!
    }

    private companion object {
        /** A 1x1 PNG. */
        val PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
    }
}
