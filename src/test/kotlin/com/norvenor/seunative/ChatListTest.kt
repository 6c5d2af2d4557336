/*
 * The chat list tab from MainActivity: the conversations with names, last message, time and unread
 * count (hidden when muted) or the empty text, opening a direct and a group chat, finding a person
 * and starting one direct chat with them, the assistant row to Nova and the new-group button; then
 * the row rules (deleted and attachment previews, fallback names) and a refused start.
 */
package com.norvenor.seunative

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ChatListTest : AppTest() {
    private lateinit var me: String
    private lateinit var omar: String

    private fun count(t: String) = compose.onAllNodesWithText(t).fetchSemanticsNodes().size

    private fun users() {
        me = signedIn("sara@seu.test")
        omar = account("omar@seu.test") { put("full_name", "Omar Adel").put("is_verified", true) }
    }

    private fun chat(id: String, kind: String, title: String = "", vararg members: String = arrayOf(me, omar)) {
        server.db.insert("chats", JSONObject().put("id", id).put("kind", kind).put("title", title))
        for (u in members) server.db.insert("chat_members", JSONObject().put("chat_id", id).put("user_id", u))
    }

    private fun message(chat: String, sender: String, body: String, extra: JSONObject.() -> Unit = {}) =
        server.db.insert("chat_messages", JSONObject().put("chat_id", chat).put("sender", sender).put("body", body).apply(extra))

    /** Opens the app on the chat tab. */
    private fun openChats() {
        launch()
        click("الدردشة")
        waitText("مساعد Acme Study")
    }

    /** The "+" beside the bar (read as "محادثة جديدة"), then the bar's text and the "بحث" button. */
    private fun plus() = click(compose.onNodeWithContentDescription("محادثة جديدة"))

    private fun search(v: String) {
        clear("chat_search"); type("chat_search", v)
        click(compose.onAllNodesWithText("بحث")[0])
    }

    // ---- the jobs ----

    @Test fun theListShowsNamesLastMessageTimeAndUnreadAndHidesTheCountWhenMuted() {
        users()
        chat("d1", "direct")
        chat("g1", "group", "Study group")
        message("d1", omar, "hello")
        val last = message("d1", omar, "see you at ten")
        repeat(3) { message("g1", omar, "quiz $it") { put("created_at", "2026-01-0${it + 1}T10:00:00.000Z") } }
        server.db.rows("notifications").clear()  // the bell's count stays out of the way
        server.db.insert("chat_mutes", JSONObject().put("user_id", me).put("chat_id", "g1").put("muted_until", JSONObject.NULL))
        openChats()
        waitText("Omar Adel")
        waitText("see you at ten")
        val at = OffsetDateTime.parse(last.getString("created_at")).atZoneSameInstant(ZoneId.systemDefault())
        assertEquals(1, count(DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH).format(at)))
        assertEquals(1, count("2"))  // the direct chat's two unread
        waitText("Study group"); waitText("quiz 2")
        assertEquals(0, count("3"))  // the muted group's count is hidden
    }

    @Test fun noChatsShowsTheEmptyText() {
        users()
        openChats()
        waitText("لا توجد محادثات بعد")
    }

    @Test fun aDirectAndAGroupChatOpenFromTheList() {
        users()
        chat("d1", "direct")
        chat("g1", "group", "Study group")
        openChats()
        click("Omar Adel")
        waitTag(Page.Chat("d1", "Omar Adel").toString())
        back()
        click("Study group")
        waitTag(Page.Chat("g1", "Study group", group = true).toString())
    }

    @Test fun searchAPersonAndStartOneDirectChatWithThem() {
        users()
        openChats()
        plus()
        search("nothing-like-it")
        waitText("لا نتائج")
        search("omar")
        click("@omar")
        compose.waitUntil(8_000) { server.db.rows("chats").isNotEmpty() }
        val id = server.db.rows("chats").single().getString("id")
        waitTag(Page.Chat(id, "Omar Adel").toString())
        back()
        waitText("Omar Adel")  // the new chat is in the list now
        plus()
        search("Adel")  // by name this time
        click("@omar")
        waitTag(Page.Chat(id, "Omar Adel").toString())
        assertEquals(1, server.db.rows("chats").size)
        assertEquals(2, server.db.rows("chat_members").size)
    }

    @Test fun theAssistantRowOpensNova() {
        users()
        openChats()
        assertEquals(1, count("Nova"))
        click("مساعد Acme Study")
        assertEquals(2, count("Nova"))  // Nova's title and its tab
    }

    @Test fun newGroupOpensTheNewGroupPage() {
        users()
        openChats()
        plus()
        click("مجموعة جديدة")
        waitTag(Page.NewGroup.toString())
        assertFalse(shown("مساعد Acme Study"))
    }

    // ---- the rules the rows rest on ----

    @Test fun previewsForDeletedAndAttachedMessagesAndFallbackNames() {
        users()
        chat("g1", "group", "")
        chat("d2", "direct", "", me, "no-profile")
        message("g1", omar, "gone") { put("deleted_at", "2026-01-01T00:00:00Z") }
        message("d2", "no-profile", "") { put("kind", "image") }
        openChats()
        waitText("تم حذف الرسالة")
        waitText("مرفق"); waitText("طالب"); waitText("مجموعة")
        assertFalse(shown("gone"))
    }

    @Test fun theSearchLeavesOneselfOutAndARefusedStartSaysSo() {
        users()
        openChats()
        plus()
        search("a")  // both names have an "a"
        waitText("@omar")
        assertFalse(shown("@sara"))
        server.db.rows("profiles").removeAll { it.getString("id") == omar }  // gone before the tap
        click("@omar")
        waitText("تعذر بدء المحادثة")
        assertEquals(0, server.db.rows("chats").size)
    }
}
