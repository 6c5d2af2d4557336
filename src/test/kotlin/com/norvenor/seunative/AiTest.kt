/*
 * The Nova AI tab (tab 1): asking a question and reading the reply, asking about an image from the
 * device, regenerating the last reply, copying and sharing a reply; then the rules these rest on:
 * the conversation goes along with each question, and the daily quota.
 */
package com.norvenor.seunative

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Each test gets a new backend from AppTest, and the tests expect the ai_usage table to start
 * empty unless a test seeds it. The usage counts asserted below therefore come from that test
 * alone.
 */
class AiTest : AppTest() {
    /**
     * These bytes are what the device picker hands back. asksAboutAnImageFromTheDevice expects the
     * reply to quote png.size as the attachment's byte count.
     */
    private val png = java.util.Base64.getDecoder()
        .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

    /**
     * signedIn saves a session before launch, so the app opens straight into the signed-in shell
     * and never shows a sign-in screen.
     */
    private fun openNova() {
        signedIn("sara@seu.test")
        launch()
        novaTab()
    }

    /** The Nova tab, chosen once the shell is up. */
    private fun novaTab() {
        // Waiting for the home label makes sure the bottom bar exists before the Nova tab is
        // clicked. Waiting for ai_input then confirms that the tab really switched.
        waitText("الرئيسية")
        click(compose.onNodeWithText("Nova"))
        waitTag("ai_input")
    }

    /**
     * The field is not cleared first, and type appends at the cursor, so each question is added to
     * whatever the field already holds.
     */
    private fun ask(q: String) {
        type("ai_input", q)
        click(compose.onNodeWithContentDescription("إرسال"))
    }

    /**
     * Each question that is sent is expected to add one ai_usage row, so this counts the questions
     * charged against the day's quota.
     */
    private fun used() = server.db.rows("ai_usage").size

    @Test fun asksAQuestionAndReadsTheReplyABlankOneIsNotSent() {
        openNova()
        ask("   ")
        compose.waitForIdle()
        // After the app goes idle, zero rows shows that the blank question never reached the
        // backend.
        assertEquals(0, used())
        ask("what is an integral")
        // The reply repeats the question and its word count: "what is an integral" splits into 4
        // words.
        waitText("سؤالك «what is an integral» فيه 4 كلمة")
        assertTrue(shown("what is an integral"))
        // One question leaves 29, which fits a limit of 30 a day. The quota test below relies on
        // the same limit: 29 seeded rows plus 1 question leaves 0.
        waitText("الرسائل المتبقية اليوم: 29")
    }

    @Test fun asksAboutAnImageFromTheDevice() {
        openNova()
        click(compose.onNodeWithContentDescription("إرفاق صورة"))
        pick(png)
        // The picked image waits as a pending attachment until the question is sent.
        waitTag("ai_pending")
        ask("what is in this picture")
        waitText("الصورة المرفقة 1×1 بكسل (${png.size} بايت)")
        // After sending, the image shows once as a thumbnail in the conversation and the pending
        // area is empty.
        assertEquals(1, compose.onAllNodesWithTag("ai_thumb").fetchSemanticsNodes().size)
        assertTrue(compose.onAllNodesWithTag("ai_pending").fetchSemanticsNodes().isEmpty())
    }

    @Test fun regeneratesTheLastReply() {
        openNova()
        ask("first question")
        waitText("رد رقم 1")
        click(compose.onNodeWithContentDescription("إعادة التوليد"))
        // Replies are numbered in the order they are produced, so regenerating gives reply 2,
        // which takes the place of reply 1 instead of appearing beside it.
        waitText("رد رقم 2")
        assertFalse(shown("رد رقم 1"))
        assertTrue(shown("سؤالك «first question»"))
    }

    @Test fun copiesAReplyAndSharesIt() {
        openNova()
        ask("hello nova")
        waitText("رد رقم 1")
        click(compose.onNodeWithContentDescription("نسخ"))
        val app = ApplicationProvider.getApplicationContext<Application>()
        val copied = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // The copied text joins the reply label and the reply body.
        assertTrue(copied.startsWith("Nova (رد رقم 1): سؤالك «hello nova»"))
        click(compose.onNodeWithContentDescription("مشاركة"))
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent, and its text must match the clipboard text exactly.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(copied, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    // ---- rules ----

    @Test fun eachQuestionCarriesTheConversationAndOnlyTheLastReplyRegenerates() {
        openNova()
        ask("one")
        waitText("رد رقم 1")
        ask("two")
        // The second reply quotes the first question, which shows that the earlier turns go along
        // with each new question.
        waitText("سؤالك السابق كان: «one»")
        // There are two replies now, but only the newest one offers regeneration.
        assertEquals(1, compose.onAllNodesWithContentDescription("إعادة التوليد").fetchSemanticsNodes().size)
    }

    @Test fun theDailyQuotaRunsOutAndNothingMoreIsSent() {
        val uid = signedIn("sara@seu.test")
        // 29 rows for this user are added before launch, so the app opens with 1 of 30 left.
        repeat(29) { server.db.insert("ai_usage", JSONObject().put("user_id", uid)) }
        launch()
        novaTab()
        waitText("الرسائل المتبقية اليوم: 1")
        ask("last one")
        waitText("الرسائل المتبقية اليوم: 0")
        // The quota is used up: the question is refused and the count stays at 30, so nothing more
        // was charged.
        ask("one more")
        waitText("انتهت أسئلة Nova لهذا اليوم")
        assertEquals(30, used())
    }
}
