/*
 * Support tickets: one's own tickets, a new ticket with its first message, a ticket's thread with a
 * reply, back to the list; then the rules they rest on: latest activity first and others' tickets
 * out of sight, and failures to load and to send.
 */
package com.norvenor.seunative

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SupportTest : AppTest() {
    private lateinit var me: String

    /** Own profile → gear (settings) → "مركز المساعدة". */
    private fun openSupport() {
        click("ملفي")
        click(compose.onNodeWithContentDescription("settings"))
        click("مركز المساعدة")
        waitText("تذكرة جديدة")
    }

    /**
     * Inserts the ticket, then each (sender, body) pair as a message in the order given, and
     * returns the ticket's id.
     */
    private fun ticket(user: String, subject: String, vararg msgs: Pair<String, String>): String {
        val id = server.db.insert("support_tickets", JSONObject().put("user_id", user).put("subject", subject)).getString("id")
        for ((sender, body) in msgs) server.db.insert("support_messages", JSONObject().put("ticket_id", id).put("sender", sender).put("body", body))
        return id
    }

    /**
     * Vertical position of the text's node within the root. A smaller value means higher on the
     * screen.
     */
    private fun top(t: String) = text(t).fetchSemanticsNode().positionInRoot.y

    /** Opens the app on the shell, then support. */
    private fun enter() { launch(); waitText("ملفي"); openSupport() }

    private fun start() { me = signedIn("sara@seu.test"); enter() }

    @Test fun supportOpensWithNoTicketsYet() {
        start()
        waitText("لا توجد تذاكر")
    }

    @Test fun aNewTicketNeedsASubjectAndAMessage() {
        start()
        type("support_subject", "Login fails")
        // With a subject but no message the send button is disabled. Typing the message enables
        // it.
        text("إرسال").assertIsNotEnabled()
        type("support_body", "It says invalid")
        click("إرسال")
        // A list entry reads as the subject, then a dot, then the status. A new ticket is open.
        waitText("Login fails · open")
        assertFalse(shown("لا توجد تذاكر"))
        val t = server.db.rows("support_tickets").single()
        assertEquals(me, t.getString("user_id"))
        val m = server.db.rows("support_messages").single()
        // The first message is stored with the new ticket's id, the sender's id and the typed
        // body.
        assertEquals(listOf(t.getString("id"), me, "It says invalid"), listOf(m.getString("ticket_id"), m.getString("sender"), m.getString("body")))
    }

    @Test fun aThreadMarksWhoWroteAndTakesAReply() {
        me = signedIn("sara@seu.test")
        ticket(me, "Refund", me to "Please refund", "staff-1" to "Which plan?")
        enter()
        click("Refund · open")
        waitText("Which plan?")
        // Only the user's own message carries the "you" label, and the staff reply does not.
        assertEquals(1, compose.onAllNodesWithText("أنت").fetchSemanticsNodes().size)
        // The top bar's title is "الدعم" too.
        assertEquals(2, compose.onAllNodesWithText("الدعم").fetchSemanticsNodes().size)
        type("support_reply", "The yearly one")
        click("إرسال الرد")
        // After the reply, two messages carry the label, which shows it was added to the thread.
        compose.waitUntil(8_000) { compose.onAllNodesWithText("أنت").fetchSemanticsNodes().size == 2 }
        assertTrue(shown("The yearly one"))
        assertEquals(me, server.db.rows("support_messages").last().getString("sender"))
    }

    @Test fun backFromAThreadShowsTheList() {
        me = signedIn("sara@seu.test")
        ticket(me, "Refund", me to "Please refund")
        enter()
        click("Refund · open")
        waitText("Please refund")
        click("رجوع")
        waitText("تذكرة جديدة")
        assertTrue(shown("Refund · open"))
        assertFalse(shown("Please refund"))
    }

    // ---- the rules they rest on ----

    @Test fun theListShowsOnlyOnesOwnTicketsLatestActivityFirst() {
        me = signedIn("sara@seu.test")
        val omar = account("omar@seu.test")
        // Two own tickets that differ only in updated_at, with "Newer" one day later.
        for ((subject, day) in listOf("Older" to 1, "Newer" to 2)) server.db.insert("support_tickets",
            JSONObject().put("user_id", me).put("subject", subject).put("updated_at", "2025-01-0${day}T10:00:00.000Z"))
        ticket(omar, "Omar's", omar to "hidden")
        enter()
        waitText("Older · open")
        // The other account's ticket is never listed.
        assertFalse(shown("Omar's"))
        // The later updated_at is listed higher.
        assertTrue(top("Newer") < top("Older"))
        // A reply moves its ticket up the next time the list loads.
        click("Older · open")
        type("support_reply", "again")
        click("إرسال الرد")
        compose.waitUntil(8_000) { compose.onAllNodesWithText("أنت").fetchSemanticsNodes().isNotEmpty() }
        back()  // the page pops back to settings
        click("مركز المساعدة")
        waitText("Older · open")
        // After the reply the once older ticket moves above the other.
        assertTrue(top("Older") < top("Newer"))
    }

    @Test fun failuresToLoadAndToSendAreShownAndKeepTheText() {
        me = signedIn("sara@seu.test")
        launch(); waitText("ملفي")
        // Stopping the server after the shell is up makes both the ticket list load and the send
        // fail.
        server.stop()
        openSupport()
        waitText("تعذر التحميل")
        type("support_subject", "Help"); type("support_body", "Anyone?")
        click("إرسال")
        waitText("تعذر الإرسال")
        // After the failed send, the subject and message fields still hold what was typed.
        assertTrue(shown("Help") && shown("Anyone?"))
    }
}
