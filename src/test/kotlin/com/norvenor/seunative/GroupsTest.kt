/*
 * Groups: making a new group from the chat list, and group info reached from the group's chat
 * header (photo, title, description, members, invite link, media, mute, permissions, message
 * search, starred messages, report, leave); then the rules these rest on (GroupLogic's rights:
 * admins, member_add / member_edit, the creator; a refused change reverts; canCreate).
 */
package com.norvenor.seunative

import android.app.Application
import android.content.ClipboardManager
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Each test seeds the test server's tables, drives the group screens through Compose, then reads
 * the same tables back to check what the app wrote. The tests below the rules marker check who may
 * change what.
 */
class GroupsTest : AppTest() {
    /**
     * Image bytes handed to the device picker in the photo test and later compared byte for byte
     * with what storage holds.
     */
    private val png = java.util.Base64.getDecoder()
        .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
    /**
     * Filled by users(), so any test that reads me, omar or mona must call users() first, directly
     * or through myGroup; otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var me: String
    private lateinit var omar: String
    private lateinit var mona: String

    /**
     * The other two accounts get the display names the screens are searched for. The rule test
     * passes a different email so that me is a plain member rather than the default account.
     */
    private fun users(email: String = "sara@seu.test") {
        omar = account("omar@seu.test") { put("full_name", "Omar Adel") }
        mona = account("mona@seu.test") { put("full_name", "Mona Hany") }
        me = signedIn(email)
    }

    /** A group "Study group" made by [creator]; [roles] are its members and their roles. */
    private fun group(creator: String, vararg roles: Pair<String, String>, extra: JSONObject.() -> Unit = {}): String {
        // The chat row is inserted first because each membership row needs its generated id. extra
        // runs last on the JSON, so it can add fields such as description or photo_url, or
        // override title and created_by.
        val id = server.db.insert("chats", JSONObject().put("kind", "group").put("title", "Study group")
            .put("created_by", creator).apply(extra)).str("id")
        // Adds one chat_members row per pair. The creator gets no membership unless it is listed
        // in roles, which is why onlyTheCreatorRemovesAnAdmin lists Mona both as creator and as
        // admin.
        for ((u, r) in roles) server.db.insert("chat_members", JSONObject().put("chat_id", id).put("user_id", u).put("role", r))
        return id
    }

    /**
     * single throws when the id is missing or repeated, so every read through chat(id) also checks
     * that exactly one such chat exists. The rule tests put into the returned row and expect the
     * server to see the change.
     */
    private fun chat(id: String) = server.db.rows("chats").single { it.str("id") == id }
    /**
     * Null when the user has no membership in that chat, which the remove and leave tests wait
     * for. firstOrNull is used so that absence is a value rather than an exception.
     */
    private fun role(id: String, u: String) = server.db.rows("chat_members").firstOrNull { it.str("chat_id") == id && it.str("user_id") == u }?.str("role")
    /**
     * Every wait shares an eight-second limit; the lambda is polled until it returns true, and
     * waitUntil throws after that.
     */
    private fun until(f: () -> Boolean) = compose.waitUntil(8_000, f)
    /**
     * Used to assert that a control is absent without the exception that onNodeWithTag throws when
     * nothing matches.
     */
    private fun tagged(tag: String) = compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()

    /** The clickable node showing [en] or, untranslated, [ar]. */
    private fun either(en: String, ar: String) = compose.onAllNodes(hasText(en) or hasText(ar)).filter(hasClickAction())[0]

    /**
     * Waits for the node tagged "null" before tapping the chat tab; the leave test waits for the
     * same tag to confirm the return to the list.
     */
    private fun chats() { waitTag("null"); click(either("Chat", "الدردشة")) }

    /** Chat list → the group's chat → its header → group info. */
    private fun openInfo() {
        // openInfo calls launch itself, so each call starts the app over. This is how the mute
        // test reads its state back from the server.
        launch()
        chats()
        click("Study group")
        // The chat must have opened and its header must be composed before the header can be
        // tapped.
        waitTag("chat_header")
        click(compose.onNodeWithTag("chat_header"))
        loaded()
    }

    /** Group info has loaded its members. */
    private fun loaded() { waitTag("group_photo"); until { shown("مجموعة · ") && !shown("مجموعة · 0 ") } }

    /** Scrolls group info's list until a node matching [m] is in view, waiting for it to appear. */
    private fun see(m: SemanticsMatcher) = until {
        // performScrollToNode fails with AssertionError while the target is not yet in the list,
        // for example while data is still loading. The catch turns that failure into false, so the
        // wait retries until the eight-second limit.
        try {
            compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(m)
            // The node must really be in the tree after the scroll; a scroll that returns without
            // finding it keeps the wait going.
            compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
        } catch (_: AssertionError) { false }
    }
    /**
     * Substring matching lets callers pass only part of a line, such as "مكتومة حتى" followed by a
     * time, or "2 أعضاء" within a longer heading.
     */
    private fun see(t: String) = see(hasText(t, substring = true))
    private fun seeTag(tag: String) = see(hasTestTag(tag))
    /**
     * Scrolls first because onAllNodes sees only the composed items of a lazy list. When several
     * nodes share the text, the first match is clicked.
     */
    private fun tap(m: SemanticsMatcher) { see(m); click(compose.onAllNodes(m)[0]) }
    private fun tap(t: String) = tap(hasText(t, substring = true))
    private fun tapTag(tag: String) = tap(hasTestTag(tag))

    /** Me (admin, creator) and Omar (member). */
    private fun myGroup(extra: JSONObject.() -> Unit = {}): String { users(); return group(me, me to "admin", omar to "member", extra = extra) }

    @Test fun createsAGroupWithMembersFoundBySearchAndLandsInItsChat() {
        users()
        launch()
        chats()
        click(compose.onNodeWithContentDescription("محادثة جديدة"))
        click(either("New group", "مجموعة جديدة"))
        // Typing "Omar" runs the people search. The last rule test shows that a single letter does
        // not.
        type("group_people", "Omar")
        click("Omar Adel")
        compose.onNodeWithText("إنشاء المجموعة").assertIsNotEnabled()  // no title yet
        // Spaces are typed around the title, and the wait below looks for "Physics" alone, so the
        // app must trim the title before it inserts it.
        type("group_name", "  Physics  ")
        click("إنشاء المجموعة")
        until { server.db.rows("chats").any { it.str("title") == "Physics" } }
        // single also checks that the app created exactly one chat with this title.
        val id = server.db.rows("chats").single { it.str("title") == "Physics" }.str("id")
        // A page's tag is its Page value's toString. A match here shows that the app navigated
        // into the new chat with this id and title.
        waitTag(Page.Chat(id, "Physics", "", true).toString())
        // The creator becomes admin and the picked person becomes a plain member.
        assertEquals(listOf("admin", "member"), listOf(role(id, me), role(id, omar)))
    }

    @Test fun showsPhotoTitleDescriptionAndMembersWithTheAdminBadge() {
        // The photo URL's host is never served; the test checks only the photo node, whose content
        // description is the group title.
        val id = myGroup { put("description", "Exam prep").put("photo_url", "http://img.test/g.png") }
        openInfo()
        see("Exam prep")
        see("Omar Adel")
        // "مشرف" is the admin badge, and "2 أعضاء" counts me and Omar.
        see("مشرف")
        see("2 أعضاء")
        see(hasContentDescription("Study group"))  // the photo
        assertEquals("admin", role(id, me))
    }

    @Test fun renamesTheGroupAndEditsItsDescription() {
        val id = myGroup()
        openInfo()
        // "تعديل" is the content description of the edit control; tap scrolls to it first.
        tap(hasContentDescription("تعديل"))
        clear("group_title"); type("group_title", "Maths")
        // The Save label may be in English or Arabic. Requiring a click action skips text that
        // only mentions it.
        tap(hasClickAction() and (hasText("Save") or hasText("حفظ")))
        until { chat(id).str("title") == "Maths" }
        tap("أضف وصفاً للمجموعة")
        // The spaces typed around the description must be trimmed away, as with the title in the
        // create test.
        type("group_desc", "  Chapter 3  ")
        click("حفظ")
        until { chat(id).str("description") == "Chapter 3" }
        see("Chapter 3")
    }

    @Test fun changesThePhotoFromAnImageOnTheDevice() {
        val id = myGroup()
        openInfo()
        // Tapping the photo opens the device picker, and pick answers it with png.
        tapTag("group_photo")
        pick(png)
        until { chat(id).str("photo_url").isNotEmpty() }
        // The stored value is a public avatars URL. The part after the bucket prefix is the
        // storage path, which must sit in my folder and start with group-<chat id>-.
        val path = chat(id).str("photo_url").substringAfter("/object/public/avatars/")
        assertTrue(path.startsWith("$me/group-$id-"))
        // Storage must hold exactly the picked bytes, not a re-encoded copy.
        assertArrayEquals(png, server.storage.bytes("avatars", path))
        see("تم تحديث صورة المجموعة")
    }

    @Test fun addsAMember() {
        val id = myGroup()
        openInfo()
        tap("إضافة أعضاء")
        // The search field appears only after the add screen opens and may be off screen, so it is
        // scrolled to before typing.
        seeTag("group_add_search"); type("group_add_search", "Mona")
        tap("Mona Hany")
        // Tapping a search result writes the membership with the member role, without a confirm
        // step.
        until { role(id, mona) == "member" }
        // The count shown on screen must also rise, from 2 to 3.
        see("3 أعضاء")
    }

    @Test fun makesAMemberAdminAndBackThenRemovesThem() {
        val id = myGroup()
        openInfo()
        // Each step reopens Omar's menu by its member_menu:<user id> tag. "ترقية" promotes him and
        // "إزالة الإشراف" removes his admin role.
        tapTag("member_menu:$omar"); click("ترقية")
        until { role(id, omar) == "admin" }
        tapTag("member_menu:$omar"); click("إزالة الإشراف")
        until { role(id, omar) == "member" }
        // hasText matches the whole text by default, so the longer label "إزالة الإشراف" is not
        // picked up.
        val remove = hasText("إزالة") and hasClickAction()  // exactly, not "إزالة الإشراف"
        // The menu shows up after the tap, so the item must exist before it is clicked.
        tapTag("member_menu:$omar"); until { compose.onAllNodes(remove).fetchSemanticsNodes().isNotEmpty() }
        click(compose.onAllNodes(remove)[0])
        // Removal deletes the membership row rather than changing its role, and the count then
        // falls to "1 أعضاء".
        until { role(id, omar) == null }
        see("1 أعضاء")
    }

    @Test fun getsCopiesResetsAndDeletesTheInviteLink() {
        val id = myGroup()
        openInfo()
        // Opening the invite section makes the app create a code on the chat row, and the wait
        // watches for it.
        tap("رابط الدعوة")
        until { chat(id).str("invite_code").isNotEmpty() }
        val first = chat(id).str("invite_code")
        see("https://app.example/#/join/$first")
        tap("نسخ")
        val clip = ApplicationProvider.getApplicationContext<Application>().getSystemService(ClipboardManager::class.java)!!
        // The copied text must be the full join link, read back from the platform clipboard; the
        // !! fails the test if nothing was copied.
        assertEquals("https://app.example/#/join/$first", clip.primaryClip!!.getItemAt(0).text.toString())
        see("تم نسخ الرابط")
        tap("إعادة تعيين")
        // A reset must leave a code that is not empty and differs from first.
        until { chat(id).str("invite_code").let { it.isNotEmpty() && it != first } }
        see("https://app.example/#/join/${chat(id).str("invite_code")}")
        tap("حذف الرابط")
        until { chat(id).str("invite_code").isEmpty() }
        // The prefix matches any code, so this waits until no link of any kind is shown.
        until { !shown("https://app.example/#/join/") }
    }

    @Test fun browsesTheGroupsMedia() {
        val id = myGroup()
        // A video, a file and a text message with an empty media path; only the first two should
        // show among the media.
        for ((kind, path) in listOf("video" to "$id/a.mp4", "file" to "$id/b.pdf", "text" to "")) {
            server.db.insert("chat_messages", JSONObject().put("chat_id", id).put("sender", omar).put("kind", kind).put("media_path", path).put("body", "x"))
        }
        openInfo()
        tap("الوسائط والروابط والمستندات")
        see(hasContentDescription("فيديو"))
        // Exactly one "ملف" node means the text message added no tile.
        assertEquals(1, compose.onAllNodesWithContentDescription("ملف").fetchSemanticsNodes().size)
    }

    @Test fun mutesTheGroupFor8HoursAndUnmutesIt() {
        val id = myGroup()
        openInfo()
        tap("كتم الإشعارات"); click("8 ساعات")
        until { server.db.rows("chat_mutes").any { it.str("chat_id") == id && it.str("user_id") == me } }
        // single assumes that this test's mute is the only row in chat_mutes.
        val until = java.time.Instant.parse(server.db.rows("chat_mutes").single().str("muted_until")).toEpochMilli()
        // muted_until must lie within one minute of now plus 8 × 3,600,000 = 28,800,000 ms, which
        // allows for the time the test takes.
        assertTrue(Math.abs(until - System.currentTimeMillis() - 8 * 3600_000L) < 60_000)
        openInfo() // read back from the server (a tap during the first load may be overwritten by it)
        see("مكتومة حتى")
        tap("كتم الإشعارات"); click("إلغاء الكتم")
        // Unmuting deletes the row instead of clearing muted_until.
        until { server.db.rows("chat_mutes").isEmpty() }
        until { !shown("مكتومة") }
    }

    @Test fun setsWhoMayAddMembersAndEditInfo() {
        val id = myGroup()
        openInfo()
        // The refused-change test shows that member_add reads true on a new group, so this tap
        // turns it off; perm_edit then turns member_edit on.
        tapTag("perm_add")
        until { !chat(id).optBoolean("member_add") }
        tapTag("perm_edit")
        until { chat(id).optBoolean("member_edit") }
    }

    @Test fun searchesTheGroupsMessages() {
        val id = myGroup()
        // Two messages, and only one of them contains "exam".
        for (b in listOf("exam tomorrow at 9", "lunch?")) server.db.insert("chat_messages", JSONObject().put("chat_id", id).put("sender", omar).put("body", b))
        openInfo()
        tap("بحث في الرسائل")
        seeTag("group_msg_search"); type("group_msg_search", "exam")
        see("exam tomorrow at 9")
        assertFalse(shown("lunch?"))
        // Whatever the field now holds, it no longer matches either message, so the empty-result
        // text must show.
        seeTag("group_msg_search"); type("group_msg_search", "zzz")
        see("لا نتائج")
    }

    @Test fun seesStarredMessages() {
        val id = myGroup()
        val m = server.db.insert("chat_messages", JSONObject().put("chat_id", id).put("sender", omar).put("body", "remember this"))
        // The star row ties me, the chat and the message by its id.
        server.db.insert("starred_messages", JSONObject().put("chat_id", id).put("user_id", me).put("message_id", m.str("id")))
        openInfo()
        tap("الرسائل المميزة بنجمة")
        see("remember this")
    }

    @Test fun filtersMembersAndOpensOnesProfile() {
        myGroup()
        // Mona becomes a third member; the only chat row is the group, so its id is read directly.
        server.db.insert("chat_members", JSONObject().put("chat_id", server.db.rows("chats").single().str("id")).put("user_id", mona).put("role", "member"))
        openInfo()
        see("Mona Hany")
        tap(hasContentDescription("بحث"))
        // "mon" matches "Mona Hany" despite the capital M, and it does not match "Omar Adel".
        seeTag("group_member_search"); type("group_member_search", "mon")
        until { !shown("Omar Adel") }
        tap("Mona Hany")
        // Tapping a member opens that member's profile, tagged by Page.UserProfile for Mona's id.
        waitTag(Page.UserProfile(mona).toString())
    }

    @Test fun reportsTheGroup() {
        val id = myGroup()
        openInfo()
        tap("الإبلاغ عن المجموعة"); click("محتوى غير لائق")
        // The chosen reason is stored as shown, with me as reporter and the group's id.
        until { server.db.rows("reports").any { it.str("chat_id") == id && it.str("reporter") == me && it.str("reason") == "محتوى غير لائق" } }
        see("تم إرسال البلاغ")
    }

    @Test fun leavesTheGroupAndLandsOnTheChatList() {
        val id = myGroup()
        openInfo()
        tap("مغادرة المجموعة")
        waitText("مغادرة المجموعة؟")
        // The label appears on the info row and again on the dialog's button. The last node found
        // is taken as the button.
        val n = compose.onAllNodesWithText("مغادرة المجموعة").fetchSemanticsNodes().size
        click(compose.onAllNodesWithText("مغادرة المجموعة")[n - 1])  // the dialog's button
        until { role(id, me) == null }
        waitTag("null")
        // The list shows its assistant entry, which confirms that the app has landed on the chat
        // list.
        waitText("مساعد Acme Study")
    }

    // ---- rules ----

    @Test fun aPlainMemberGetsNoMemberMenuPermissionsOrEditorsUntilMemberEditIsOn() {
        users("plain@seu.test")
        val id = group(omar, omar to "admin", me to "member", mona to "member")
        openInfo()
        see("Mona Hany")
        // A plain member sees no member menus, no permission switches and no title editor.
        assertFalse(tagged("member_menu:$mona") || tagged("member_menu:$omar") || tagged("perm_add") || tagged("group_title"))
        assertTrue(compose.onAllNodesWithContentDescription("تعديل").fetchSemanticsNodes().isEmpty())
        // Writing member_edit into the row changes what the server returns, and launch reloads the
        // app so that the new right is read.
        chat(id).put("member_edit", true)
        launch()
        chats(); click("Study group"); click(compose.onNodeWithTag("chat_header")); loaded()
        tap(hasContentDescription("تعديل"))
        clear("group_title"); type("group_title", "Ours")
        tap(hasClickAction() and (hasText("Save") or hasText("حفظ")))
        // Once member_edit is on, a plain member's rename is accepted.
        until { chat(id).str("title") == "Ours" }
    }

    @Test fun onlyTheCreatorRemovesAnAdmin() {
        users()
        group(mona, mona to "admin", me to "admin", omar to "admin")
        openInfo()
        tapTag("member_menu:$omar")
        // The menu still offers removing admin rights, which any admin may do; only removal is
        // withheld.
        waitText("إزالة الإشراف")
        assertEquals(0, compose.onAllNodesWithText("إزالة").fetchSemanticsNodes().size)  // exact "إزالة": no remove item
    }

    @Test fun aRefusedPermissionChangeRevertsAndSaysSo() {
        val id = myGroup()
        openInfo()
        seeTag("perm_add")
        server.db.rows("chat_members").single { it.str("user_id") == me }.put("role", "member")  // demoted meanwhile
        tapTag("perm_add")
        see("غير مسموح أو تعذّر التنفيذ")
        // The row still holds true, so the refused write changed nothing on the server.
        assertTrue(chat(id).optBoolean("member_add"))
    }

    @Test fun aNewGroupNeedsATitleAndAMemberAndSearchNeedsTwoLetters() {
        users()
        launch()
        chats()
        click(compose.onNodeWithContentDescription("محادثة جديدة"))
        click(either("New group", "مجموعة جديدة"))
        // A title made only of spaces counts as empty.
        type("group_name", "   ")
        type("group_people", "O")
        compose.waitForIdle()
        // The idle wait and a 400 ms sleep give any search request time to return before the test
        // checks that Omar is not listed.
        Thread.sleep(400)
        assertFalse(shown("Omar Adel"))
        // A second letter reaches the two-letter minimum, so Omar is found and picked.
        type("group_people", "m")
        click("Omar Adel")
        compose.onNodeWithText("إنشاء المجموعة").assertIsNotEnabled()
        // With a member picked but a blank title, create stays disabled and no chat is written.
        assertTrue(server.db.rows("chats").isEmpty())
    }
}
