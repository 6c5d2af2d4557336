/*
 * The chat room from MainActivity: reading a chat (times, day labels, sender names, the read mark),
 * sending text, replying by swipe, stars, a photo and a file, reporting, group info, the bell and
 * plans; voice notes recorded on the mic and played at another speed. Then the rules they rest on:
 * delivery ticks, blocking from the contact sheet and a failed playback.
 */
package com.norvenor.seunative

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import java.net.URL
import java.time.Duration
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * me and omar are lateinit. Every test calls users(), directly or through openDirect, before
 * reading them.
 */
class ChatRoomTest : AppTest() {
    private lateinit var me: String
    private lateinit var omar: String

    /**
     * This uses the same 8-second limit as AppTest's waits, but for conditions on backend rows
     * rather than on the screen.
     */
    private fun until(f: () -> Boolean) = compose.waitUntil(8_000) { f() }
    /**
     * The match is by substring, so "✓" also counts a "✓✓" node. The tick test therefore checks
     * single ticks by requiring that no "✓✓" is shown.
     */
    private fun count(t: String) = compose.onAllNodesWithText(t, substring = true).fetchSemanticsNodes().size
    /**
     * A result of 0 means the control with that content description is not on screen.
     */
    private fun desc(d: String) = compose.onAllNodesWithContentDescription(d).fetchSemanticsNodes().size
    /**
     * single() throws unless exactly one activity is resumed.
     */
    private fun activity() = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
    /**
     * toList makes a copy, so each predicate walks a list that later inserts leave unchanged.
     */
    private fun rows(table: String) = server.db.rows(table).toList()

    /**
     * Only me is signed in. Omar exists only as an account and profile to chat with.
     */
    private fun users() {
        me = signedIn("sara@seu.test")
        omar = account("omar@seu.test") { put("full_name", "Omar Adel") }
    }

    /**
     * Members are passed in explicitly, with one chat_members row per member. A test can later
     * remove a row to end a membership.
     */
    private fun chat(id: String, kind: String, title: String, vararg members: String) {
        server.db.insert("chats", JSONObject().put("id", id).put("kind", kind).put("title", title))
        for (u in members) server.db.insert("chat_members", JSONObject().put("chat_id", id).put("user_id", u))
    }

    /**
     * The inserted row is returned, so tests can read fields the backend filled in, such as id and
     * created_at.
     */
    private fun message(chat: String, sender: String, body: String, extra: JSONObject.() -> Unit = {}) =
        server.db.insert("chat_messages", JSONObject().put("chat_id", chat).put("sender", sender).put("body", body).apply(extra))

    /** The direct chat with Omar, opened from the chat list. */
    private fun openDirect(seed: () -> Unit = {}) {
        users()
        chat("d1", "direct", "", me, omar)
        // seed runs after the chat exists but before launch, so its messages are there on the
        // room's first load.
        seed()
        open("Omar Adel")
        // The room has loaded (its spinner gone), so the contact sheet acts on Omar.
        compose.waitUntil(8_000) { compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * The room is reached the way a user gets there: the chat tab first, then the row found by its
     * text.
     */
    private fun open(row: String) {
        launch()
        click("الدردشة")
        click(row)
        waitTag("chat_input")
    }

    private fun send(text: String) {
        type("chat_input", text)
        click(compose.onNodeWithContentDescription("إرسال"))
    }

    // ---- the room ----

    @Test fun aGroupChatShowsMessagesWithTimesDayLabelsAndSenderNamesAndIsMarkedRead() {
        users()
        val lina = account("lina@seu.test") { put("full_name", "Lina Saad") }
        chat("g1", "group", "Study group", me, omar, lina)
        // This message gets a fixed past date, which the room is expected to label as 5/1/2026,
        // day before month.
        message("g1", omar, "old news") { put("created_at", "2026-01-05T09:00:00.000Z") }
        // No created_at is given, so the backend stamps the message and it falls under the today
        // label.
        val last = message("g1", lina, "see you today")
        server.db.rows("notifications").clear()  // the bell's count stays out of the way
        open("Study group")
        waitText("see you today"); waitText("old news")
        waitText("Omar Adel"); waitText("Lina Saad")
        waitText("اليوم")
        // Scrolling to index 0 brings the oldest entry into view so its day label can be found.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)  // the oldest, over the room's top
        waitText("5/1/2026")
        val at = OffsetDateTime.parse(last.getString("created_at")).atZoneSameInstant(ZoneId.systemDefault())
        waitText(DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH).format(at))
        // The room is read up to its newest message, so the list has nothing unread for it.
        until { rows("chat_members").any { it.optString("user_id") == me && it.optString("last_read_at") == last.getString("created_at") } }
        back()
        waitText("see you today")
        // The list counts the group's two messages as unread until the read mark arrives, so the
        // "2" must disappear once the list reloads.
        compose.waitUntil(8_000) { compose.onAllNodesWithText("2").fetchSemanticsNodes().isEmpty() }  // the list's unread count, once it has reloaded
    }

    @Test fun sendATextButNotABlankOneAndAFailedSendPutsTheTextBack() {
        openDirect()
        send("hello there")
        // The message row must carry this user as sender and kind "text".
        until { rows("chat_messages").any { it.optString("body") == "hello there" && it.optString("sender") == me && it.optString("kind") == "text" } }
        waitText("hello there")
        type("chat_input", "   ")
        assertEquals(0, desc("إرسال"))  // blank: the mic shows instead of send
        clear("chat_input")
        // Removing this user's membership makes the next send fail on the backend.
        server.db.rows("chat_members").removeAll { it.optString("user_id") == me }  // no longer a member
        send("lost words")
        waitText("تعذر الإرسال")
        waitText("lost words")  // back in the field
        // Only the first message was stored, so the failed send left no row behind.
        assertEquals(1, rows("chat_messages").size)
    }

    @Test fun swipeAMessageToReplyAndTheQuoteShowsAboveTheReply() {
        // The seed lambda assigns q, so the quoted message's id is available later for checking
        // reply_to.
        lateinit var q: JSONObject
        openDirect { q = message("d1", omar, "which room?") }
        waitText("which room?")
        // This is a 300 px swipe to the right over 300 ms, starting from the message's center.
        text("which room?").performTouchInput { swipe(center, center + Offset(300f, 0f), 300) }
        compose.waitForIdle()
        assertEquals(2, count("which room?"))  // the message and the quote over the field
        send("room 4")
        // The reply row must point at the quoted message through reply_to.
        until { rows("chat_messages").any { it.optString("body") == "room 4" && it.optString("reply_to") == q.getString("id") } }
        waitText("room 4")
        assertEquals(2, count("which room?"))  // the message and the quote in the reply's bubble
    }

    @Test fun starAndUnstarAMessage() {
        openDirect { message("d1", omar, "exam on sunday") }
        waitText("exam on sunday")
        click(compose.onNodeWithContentDescription("تمييز بنجمة"))
        // Starring writes a starred_messages row for this user and chat.
        until { rows("starred_messages").any { it.optString("user_id") == me && it.optString("chat_id") == "d1" } }
        compose.waitUntil(8_000) { desc("إلغاء التمييز") == 1 }
        click(compose.onNodeWithContentDescription("إلغاء التمييز"))
        until { rows("starred_messages").isEmpty() }
        waitTag("chat_input")
        // Unstarring deletes the row, and the button goes back to its star state.
        compose.waitUntil(8_000) { desc("تمييز بنجمة") == 1 }  // the star state follows the delete
    }

    @Test fun sendAPhotoAndOpenItThenOpenAFileByItsSignedLink() {
        openDirect {
            // The file is stored before its message is inserted, so the message's media_path
            // already points at an object when the room loads.
            server.storage.put("chat-media", "d1/notes.pdf", byteArrayOf(7, 8, 9), "application/pdf")
            message("d1", omar, "") { put("kind", "file").put("media_path", "d1/notes.pdf").put("media_name", "notes.pdf") }
        }
        click(compose.onNodeWithContentDescription("إرفاق"))
        pick(byteArrayOf(1, 2, 3))
        until { rows("chat_messages").any { it.optString("kind") == "image" } }
        val photo = rows("chat_messages").single { it.optString("kind") == "image" }
        // The picked bytes are uploaded unchanged.
        assertArrayEquals(byteArrayOf(1, 2, 3), server.storage.bytes("chat-media", photo.getString("media_path")))
        // The name ends in .png because pick writes its bytes to a .png file.
        assertTrue(photo.getString("media_name").endsWith(".png"))
        waitTag("chat_input")
        // The image bubble uses media_name as its content description.
        compose.waitUntil(8_000) { desc(photo.getString("media_name")) > 0 }
        click(compose.onNodeWithContentDescription(photo.getString("media_name")))
        waitTag("chat_viewer")
        click(compose.onNodeWithContentDescription("إغلاق"))
        click("notes.pdf")
        val seen = shadowOf(activity()).nextStartedActivity
        // Reading the opened link's URL must return the stored file's bytes.
        assertArrayEquals(byteArrayOf(7, 8, 9), URL(seen.dataString).readBytes())
    }

    @Test fun reportTheOtherPerson() {
        openDirect()
        click(compose.onNodeWithTag("chat_header"))
        click("الإبلاغ")
        click("محتوى غير لائق")
        // The report must carry the reporter, the reported user, the chat and the chosen reason
        // all together.
        until { rows("reports").any { it.optString("reporter") == me && it.optString("reported_user") == omar && it.optString("chat_id") == "d1" && it.optString("reason") == "محتوى غير لائق" } }
        waitText("تم إرسال البلاغ")
    }

    @Test fun groupInfoOpensFromAGroupChat() {
        users()
        chat("g1", "group", "Study group", me, omar)
        open("Study group")
        click(compose.onNodeWithTag("chat_header"))
        // In a group, the header opens the group info page. In a direct chat, the same header
        // opens the contact sheet.
        waitTag(Page.GroupInfo("g1").toString())
    }

    @Test fun theBellAndPlansButtonsOpenTheirPages() {
        openDirect()
        click(compose.onNodeWithContentDescription("الاشتراكات"))
        waitTag(Page.Plans.toString())
        // Going back returns to the room, so the bell can be clicked next.
        back()
        click(compose.onNodeWithTag("chat_bell"))
        waitTag(Page.Notifications.toString())
    }

    // ---- voice ----

    private fun mic() = compose.onNodeWithContentDescription("تسجيل رسالة صوتية")

    /** Holds the mic for [ms], sliding [dx] px before letting go. */
    private fun hold(ms: Long, dx: Float = 0f) {
        // The mic is pressed down, held, then released, optionally sliding first.
        mic().performTouchInput { down(center) }
        compose.waitForIdle()
        // Sleeping advances real time, and idling the main looper by the same amount advances its
        // timers, so both clocks see the full hold.
        Thread.sleep(ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        mic().performTouchInput { if (dx != 0f) moveBy(Offset(dx, 0f)); up() }
        compose.waitForIdle()
    }

    @Test fun recordAndSendAVoiceMessageAfterThePermissionAShortPressHintsAndASlideCancels() {
        openDirect()
        // The first tap triggers the microphone permission request.
        mic().performTouchInput { down(center); up() }
        compose.waitForIdle()
        assertTrue(Manifest.permission.RECORD_AUDIO in shadowOf(activity()).lastRequestedPermission.requestedPermissions)
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // A 100 ms press is too short to record, so it only shows the long-press hint.
        hold(100)
        waitText("اضغط مطولاً لتسجيل رسالة")
        // Sliding left before release cancels the recording.
        hold(1200, dx = -200f)  // slid left: cancelled
        hold(1200)
        until { rows("chat_messages").any { it.optString("kind") == "audio" } }
        // single() proves that neither the short press nor the cancelled slide stored a message.
        val voice = rows("chat_messages").single()
        assertTrue(voice.getString("media_path").startsWith("d1/") && voice.getString("media_path").endsWith(".m4a"))
        assertEquals("voice.m4a", voice.getString("media_name"))
        // The 1200 ms hold gives a recording of at least 1000 ms.
        assertTrue(voice.getLong("duration_ms") >= 1000)
        assertTrue(server.storage.bytes("chat-media", voice.getString("media_path")) != null)
    }

    @Test fun playAVoiceMessageAndChangeItsSpeed() {
        // The player is told every file lasts 65000 ms.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(65_000, 0) }
        openDirect {
            server.storage.put("chat-media", "d1/v.m4a", byteArrayOf(1), "audio/mp4")
            message("d1", omar, "") { put("kind", "audio").put("media_path", "d1/v.m4a").put("media_name", "voice.m4a").put("duration_ms", 65_000) }
        }
        compose.waitUntil(8_000) { desc("تشغيل") > 0 }  // the bubble, once its signed link is in
        // 65000 ms is 65 seconds, shown as 1:05.
        waitText("1:05")
        click(compose.onNodeWithContentDescription("تشغيل"))
        compose.waitUntil(8_000) { desc("إيقاف مؤقت") > 0 }
        // The speed button cycles 1x, then 1.5x, then 2x.
        click("1x"); waitText("1.5x")
        click("1.5x"); waitText("2x")
        click(compose.onNodeWithContentDescription("إيقاف مؤقت"))
        compose.waitUntil(8_000) { desc("تشغيل") > 0 }
    }

    // ---- the rules under them ----

    @Test fun myMessageShowsOneTickUntilOmarsAppFetchesThenTwo() {
        openDirect { message("d1", me, "are you there") }
        waitText("are you there"); waitText("✓")
        assertEquals(0, count("✓✓"))
        // delivered_at is set 5 seconds in the future, so it falls after the message's created_at.
        val later = OffsetDateTime.now(ZoneOffset.UTC).plusSeconds(5).toString()
        server.db.rows("chat_members").filter { it.optString("user_id") == omar }.forEach { it.put("delivered_at", later) }
        waitText("✓✓")  // the next poll reads Omar's mark
    }

    @Test fun blockAndUnblockFromTheContactSheet() {
        openDirect()
        click(compose.onNodeWithTag("chat_header"))
        click("حظر")
        until { rows("blocks").any { it.optString("blocker") == me && it.optString("blocked") == omar } }
        waitText("تم حظر المستخدم")
        // The confirmation must be dismissed before the header can be clicked again.
        click("حسنا")
        click(compose.onNodeWithTag("chat_header"))
        click("إلغاء الحظر")
        // Unblocking removes the block row.
        until { rows("blocks").isEmpty() }
        waitText("تم إلغاء الحظر")
    }

    @Test fun aPlaybackThatFailsSaysSo() {
        openDirect {
            message("d1", omar, "") { put("kind", "audio").put("media_path", "d1/gone.m4a").put("media_name", "voice.m4a").put("duration_ms", 3000) }
            server.storage.put("chat-media", "d1/gone.m4a", byteArrayOf(1), "audio/mp4")
        }
        // The provider is replaced after the room has loaded but before play, so the player has no
        // information for the file when playback starts.
        ShadowMediaPlayer.setMediaInfoProvider { null }  // the player knows nothing of the file
        compose.waitUntil(8_000) { desc("تشغيل") > 0 }
        click(compose.onNodeWithContentDescription("تشغيل"))
        waitText("تعذر التشغيل")
        // Exactly one play button remains, so the bubble stayed in its not-playing state.
        assertEquals(1, desc("تشغيل"))  // not playing
    }
}
