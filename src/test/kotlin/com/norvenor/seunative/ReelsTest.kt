/*
 * Reels from MainActivity, opened from a video post in the feed: paging through the video posts,
 * liking (also by double tap) and saving, the comments sheet, sharing and copying the link,
 * opening the author; then what the screen rests on: the player and its error text, pause on a
 * tap, only video posts and the empty text.
 */
package com.norvenor.seunative

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import java.time.Duration
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

// A phone's height, so the whole action rail has room beside the video.
@Config(qualifiers = "w360dp-h780dp")
class ReelsTest : AppTest() {
    private lateinit var me: String
    private lateinit var ali: String
    private var minute = 10

    /** A post by Ali, a minute newer than the one before; a video when [video] is given. */
    private fun post(body: String, video: String? = "http://127.0.0.1:1/$body.mp4"): String =
        server.db.insert("posts", JSONObject().put("author", ali).put("body", body).put("kind", "post")
            .put("created_at", "2025-01-01T10:${minute++}:00Z").apply {
                if (video != null) put("image_path", video).put("media_type", "video")
            }).getString("id")

    /** Signs in Mona, makes Ali, seeds, opens the feed and taps the newest video post's "watch in reels". */
    private fun open(seed: () -> String) {
        me = signedIn("me@seu.test") { put("full_name", "Mona Said") }
        ali = account("ali@seu.test") { put("full_name", "Ali Hassan") }
        val id = seed()
        launch()
        waitTag("post_reels_$id", 15_000)
        click(compose.onNodeWithTag("post_reels_$id"))
        waitTag("reel_$id")
    }

    private fun rows(table: String) = server.db.rows(table)
    private fun until(f: () -> Boolean) = compose.waitUntil(8_000) { f() }
    private fun rail(label: String) = click(compose.onNodeWithContentDescription(label))
    /** Waits for the rail control [label] to show the count [n]. */
    private fun count(label: String, n: String) =
        until { compose.onAllNodes(hasContentDescription(label) and hasText(n)).fetchSemanticsNodes().isNotEmpty() }

    // ---- the jobs ----

    @Test fun openReelsFromAVideoPostAndPageThroughThem() {
        lateinit var second: String
        open { second = post("Second clip"); post("First clip") }
        waitText("First clip")
        assertTrue(shown("@ali"))
        assertFalse(shown("Second clip"))
        compose.onNodeWithTag(Page.Reels.toString()).performTouchInput { swipeUp() }
        waitTag("reel_$second")
        waitText("Second clip")
    }

    @Test fun likeAReelAlsoByDoubleTapAndSaveIt() {
        lateinit var id: String
        open { post("Clip").also { id = it } }
        rail("إعجاب")
        until { rows("post_likes").size == 1 }
        assertEquals(me, rows("post_likes").single().getString("user_id"))
        count("إعجاب", "1")
        rail("إعجاب") // a second tap unlikes
        until { rows("post_likes").isEmpty() }
        count("إعجاب", "0")
        compose.onNodeWithTag("reel_$id").performTouchInput { doubleClick() }
        until { rows("post_likes").size == 1 }
        count("إعجاب", "1")
        compose.onNodeWithTag("reel_$id").performTouchInput { doubleClick() } // a double tap never unlikes
        compose.waitForIdle(); Thread.sleep(500); compose.waitForIdle()
        assertEquals(1, rows("post_likes").size)
        rail("حفظ")
        until { rows("post_saves").size == 1 }
        assertEquals(id, rows("post_saves").single().getString("post_id"))
    }

    @Test fun openAReelsCommentsAndAddOne() {
        lateinit var id: String
        open { post("Clip").also { id = it } }
        rail("التعليقات")
        type("comment_input", "Nice one")
        click(compose.onNodeWithTag("comment_send"))
        until { rows("comments").isNotEmpty() }
        val c = rows("comments").single()
        assertEquals(id, c.getString("post_id")); assertEquals(me, c.getString("author"))
        // Closing the sheet reloads the reels, so the count moves.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().runOnMainSync {
            ShadowDialog.getLatestDialog().onBackPressed()
        }
        until { !shown("Nice one") }
        count("التعليقات", "1")
        assertTrue(shown("Clip"))
    }

    @Test fun shareAReelAndCopyItsLink() {
        open { post("Clip") }
        rail("مشاركة")
        val activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, sent.action)
        @Suppress("DEPRECATION") val inner = sent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Clip", inner.getStringExtra(Intent.EXTRA_TEXT))
        rail("المزيد")
        click("نسخ الرابط")
        val clip = (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("http://127.0.0.1:1/Clip.mp4", clip.getItemAt(0).text.toString())
    }

    @Test fun openTheAuthorFromAReel() {
        open { post("Clip") }
        click("@ali")
        waitTag(Page.UserProfile(ali).toString())
        waitText("Ali Hassan")
        back()
        waitText("Clip")
    }

    // ---- what the screen rests on ----

    @Test fun thePlayerIsCreatedAndAVideoItCannotPlayShowsTheErrorText() {
        open { post("Clip") }
        // The player works on its own threads against Robolectric's clock: let both move.
        for (i in 0 until 150) {
            if (shown("تعذر تشغيل الفيديو")) break
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            compose.waitForIdle()
        }
        assertTrue(shown("تعذر تشغيل الفيديو"))
    }

    @Test fun aTapPausesAndASecondPlays() {
        lateinit var id: String
        open { post("Clip").also { id = it } }
        click(compose.onNodeWithTag("reel_$id"))
        until { compose.onAllNodesWithContentDescription("متوقف").fetchSemanticsNodes().isNotEmpty() }
        click(compose.onNodeWithTag("reel_$id"))
        until { compose.onAllNodesWithContentDescription("متوقف").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun onlyVideoPostsAreReelsAndNoneLeftShowsTheEmptyText() {
        lateinit var clip: String
        open { post("A photo", video = null); post("Clip").also { clip = it } }
        waitText("Clip")
        assertFalse(shown("A photo"))
        assertEquals(1, compose.onAllNodesWithContentDescription("إعجاب").fetchSemanticsNodes().size)
        // The list reloads when the comments sheet closes; by then the video is gone.
        rail("التعليقات")
        waitTag("comment_input")
        rows("posts").removeIf { it.getString("id") == clip }
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().runOnMainSync {
            ShadowDialog.getLatestDialog().onBackPressed()
        }
        waitText("لا توجد ريلز بعد", 20_000)
    }
}
