/*
 * The admin panel (Page.Admin, the top bar's panel icon): the owner's dashboard with its counts and
 * pending requests, approving and rejecting payment and verification requests; the users section
 * (search, banned tab, verify, make admin, ban with a reason, payment review) and open reports;
 * access codes, the announcement, maintenance, staff permissions, Premium requests and the audit
 * log; then the rules these rest on: who may open the panel and which sections an admin's permissions open (AdminPerm,
 * adminTabs), and a decision the stand-in refuses.
 */
package com.norvenor.seunative

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import org.json.JSONObject
import standin.profileOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/**
 * Each test seeds rows straight into server.db, drives the admin screens through the compose rule,
 * then checks the resulting table rows, not just what the screen shows. Helpers such as signedIn,
 * account, launch, click, type and shown come from AppTest.
 */
class AdminTest : AppTest() {
    private fun rows(t: String) = server.db.rows(t)
    /**
     * Throws NoSuchElementException when no row in table t has that id, which fails the test
     * outright instead of returning null.
     */
    private fun row(t: String, id: String) = rows(t).first { it.optString("id") == id }
    /**
     * Polls f for up to 8 000 ms; the test fails if f never becomes true, so every asynchronous
     * effect is awaited through this.
     */
    private fun until(f: () -> Boolean) = compose.waitUntil(8_000) { f() }
    /**
     * Matches whole node text only, so a count such as "4" is found only as its own label, not
     * inside a longer string.
     */
    private fun exact(t: String) = compose.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()

    /**
     * The name "Omar Owner" matters later: the audit log line is expected to start with it.
     */
    private fun owner() = signedIn("owner@seu.test") { put("role", "owner").put("full_name", "Omar Owner") }
    /**
     * Creates the account without signing in and returns its user id, which the tests pass to
     * payment, verification and profileOf.
     */
    private fun student(email: String, name: String) = account(email) { put("full_name", name) }

    /** Home → the panel icon → the dashboard. */
    private fun openPanel() {
        launch()
        // Students get no panel icon (see the rules test), so the test waits for the tagged icon
        // to appear before clicking it.
        waitTag("admin")
        click(compose.onNodeWithTag("admin"))
        waitText("لوحة تحكم المسؤول")
    }

    /**
     * The proof_path "<uid>/receipt-1.jpg" is the same key the receipt tests write under
     * payment-proofs, which is what lets the receipt image load. Returns the new row's id.
     */
    private fun payment(uid: String, period: String = "month") =
        server.db.insert("payment_requests", JSONObject().put("user_id", uid).put("kind", "premium").put("period", period)
            .put("proof_path", "$uid/receipt-1.jpg")).optString("id")

    /**
     * Inserts a pending verification request with note "ID" and returns its generated id.
     */
    private fun verification(uid: String) =
        server.db.insert("verification_requests", JSONObject().put("user_id", uid).put("note", "ID")).optString("id")

    /** Clicks the [i]th button labelled [label] (one per pending card, in the card order). */
    private fun press(label: String, i: Int = 0) {
        // Waiting for more than i matches makes index i exist before it is used; e.g. press("رفض",
        // 1) waits until two reject buttons are on screen.
        until { compose.onAllNodesWithText(label).fetchSemanticsNodes().size > i }
        click(compose.onAllNodesWithText(label)[i])
    }

    @Test fun theOwnerSeesTheCountsAndThePendingRequestsWithNamesAndReceipts() {
        // Counts come from these seeds: owner plus three students give 4 users, one payment plus
        // one verification give 2 pending, three library items give 3 files.
        owner()
        val sara = student("sara@seu.test", "Sara Ali")
        val ali = student("ali@seu.test", "Ali Hassan")
        student("mona@seu.test", "Mona Adel")
        // Stores the receipt at the same path payment(sara) writes, so Sara's card can show the
        // tagged receipt image.
        server.storage.put("payment-proofs", "$sara/receipt-1.jpg", byteArrayOf(1, 2, 3), "image/jpeg")
        payment(sara)
        verification(ali)
        for (t in listOf("Intro", "Lab", "Exam")) server.db.insert("library_items", JSONObject().put("title", t))
        server.db.insert("reports", JSONObject().put("reason", "spam"))
        // This report is already resolved, so only the "spam" report, which has no status, counts
        // as open, giving 1.
        server.db.insert("reports", JSONObject().put("reason", "old").put("status", "resolved"))
        openPanel()
        waitText("Sara Ali")
        waitText("Ali Hassan")
        waitText("150 EGP")
        waitText("Verification")
        // users 4, pending 2, files 3, open reports 1
        until { listOf("4", "2", "3", "1").all { exact(it) } }
        waitTag("receipt")
    }

    @Test fun approvingAPaymentMakesThePayerPremiumAndRejectingOneKeepsTheReason() {
        owner()
        val sara = student("sara@seu.test", "Sara Ali")
        val ali = student("ali@seu.test", "Ali Hassan")
        // Sara's payment is inserted first, so once both cards have loaded her card is index 0.
        val first = payment(sara, "year")
        val second = payment(ali)
        openPanel()
        waitText("Ali Hassan")
        press("موافقة", 0)
        until { server.profileOf(sara)!!.optBoolean("is_premium") }
        assertEquals("approved", row("payment_requests", first).optString("status"))
        // After Sara's card leaves the list, index 0 of the reject buttons is Ali's card;
        // rejecting without this wait could hit Sara's card instead.
        until { !shown("Sara Ali") }
        press("رفض", 0)
        until { row("payment_requests", second).optString("status") == "rejected" }
        // The reject reason is stored by the app itself; the test types nothing.
        assertEquals("غير مطابق", row("payment_requests", second).optString("reject_reason"))
        // Rejecting leaves Ali's profile without Premium.
        assertFalse(server.profileOf(ali)!!.optBoolean("is_premium"))
    }

    @Test fun approvingAVerificationVerifiesTheUserAndRejectingOneDoesNot() {
        owner()
        val sara = student("sara@seu.test", "Sara Ali")
        val ali = student("ali@seu.test", "Ali Hassan")
        verification(sara)
        val second = verification(ali)
        openPanel()
        waitText("Ali Hassan")
        // Approves Sara's request, the first one inserted.
        press("موافقة", 0)
        until { server.profileOf(sara)!!.optBoolean("is_verified") }
        // Waits for Sara's card to go so the reject at index 0 lands on Ali's request.
        until { !shown("Sara Ali") }
        press("رفض", 0)
        until { row("verification_requests", second).optString("status") == "rejected" }
        assertFalse(server.profileOf(ali)!!.optBoolean("is_verified"))
    }

    // ---- users, bans, roles, payment review, reports ----

    private fun openUsers() { openPanel(); click("إدارة المستخدمين"); waitText("المستخدمون والطلبات") }

    @Test fun theOwnerListsAndSearchesUsersAndSeesTheBannedTab() {
        owner()
        student("sara@seu.test", "Sara Ali")
        val ali = student("ali@seu.test", "Ali Hassan")
        // The ban is set directly on the profile row, so the banned tab can be checked without
        // going through the ban dialog.
        server.profileOf(ali)!!.put("banned", true)
        openUsers()
        waitText("Sara Ali"); waitText("Ali Hassan")
        type("users_search", "Sara")
        until { !shown("Ali Hassan") }
        // The search is cleared first so the banned tab is not also filtered by "Sara".
        clear("users_search")
        click("المحظورون")
        waitText("Ali Hassan")
        until { !shown("Sara Ali") }
    }

    @Test fun verifyingAndUnverifyingAStudent() {
        owner()
        val sara = student("sara@seu.test", "Sara Ali")
        openUsers()
        press("توثيق")
        // The manual verify button sets verified_manual, a separate flag from is_verified.
        until { server.profileOf(sara)!!.optBoolean("verified_manual") }
        press("إلغاء التوثيق")
        until { !server.profileOf(sara)!!.optBoolean("verified_manual") }
    }

    @Test fun theOwnerMakesAStudentAnAdmin() {
        owner()
        val sara = student("sara@seu.test", "Sara Ali")
        openUsers()
        click("تعيين مسؤول")
        until { server.profileOf(sara)!!.optString("role") == "admin" }
    }

    @Test fun aBanWithAReasonMeetsTheUserAtTheGateAndIsLifted() {
        owner()
        val sara = student("sara@seu.test", "Sara Ali")
        openUsers()
        // Opens the ban dialog; the reason typed next is stored with the ban and shown to the
        // banned user.
        press("حظر")
        type("ban_reason", "spam posts")
        click("تأكيد الحظر")
        until { server.profileOf(sara)!!.optBoolean("banned") }
        // Signing in as Sara and relaunching shows the ban gate with the reason instead of the
        // home screen.
        Sb.signOut(); Sb.signIn("sara@seu.test", PW)
        launch()
        waitText("تم حظر هذا الحساب")
        waitText("spam posts")
        // Back as owner, the ban is lifted from the banned tab.
        Sb.signOut(); Sb.signIn("owner@seu.test", PW)
        openUsers()
        click("المحظورون")
        click("إلغاء الحظر")
        until { !server.profileOf(sara)!!.optBoolean("banned") }
    }

    @Test fun pendingPaymentRequestsAreReviewedWithTheirReceipts() {
        owner()
        val sara = student("sara@seu.test", "Sara Ali")
        val ali = student("ali@seu.test", "Ali Hassan")
        server.storage.put("payment-proofs", "$sara/receipt-1.jpg", byteArrayOf(1, 2, 3), "image/jpeg")
        payment(sara)
        val second = payment(ali)
        openUsers()
        // The users section has its own pending payments tab that approves and rejects like the
        // dashboard cards.
        click("طلبات معلقة")
        waitText("Ali Hassan")
        waitTag("receipt")
        press("موافقة", 0)
        until { server.profileOf(sara)!!.optBoolean("is_premium") }
        until { !shown("Sara Ali") }
        press("رفض", 0)
        until { row("payment_requests", second).optString("status") == "rejected" }
    }

    @Test fun openReportsRemoveThePostOrAreIgnored() {
        owner()
        val sara = student("sara@seu.test", "Sara Ali")
        // Only the first report points at this post; the second has no post_id.
        val post = server.db.insert("posts", JSONObject().put("author", sara).put("body", "bad post")).optString("id")
        val r1 = server.db.insert("reports", JSONObject().put("reason", "spam").put("post_id", post)).optString("id")
        val r2 = server.db.insert("reports", JSONObject().put("reason", "rude")).optString("id")
        openPanel()
        click(compose.onNodeWithTag("tab_reports"))
        click("حذف المنشور")
        // Deleting from a report both marks it removed and deletes the post row.
        until { row("reports", r1).optString("status") == "removed" && rows("posts").none { it.optString("id") == post } }
        // Waits for the removed report to leave the list so the ignore click hits the remaining
        // report.
        until { !shown("spam") }
        click("تجاهل")
        until { row("reports", r2).optString("status") == "ignored" }
    }

    // ---- codes, announcement, owner tools, staff, Premium requests, audit ----

    @Test fun theOwnerIssuesAFileAndAPremiumCodeAndRevokesOne() {
        owner()
        // Visibility "code" makes the item one that a file access code can be issued for in the
        // dropdown.
        val item = server.db.insert("library_items", JSONObject().put("title", "Lab 1").put("visibility", "code")).optString("id")
        openPanel()
        click("المكتبة الأكاديمية")
        click(compose.onNodeWithTag("dropdown"))
        click("Lab 1")
        press("إصدار الكود")
        until { rows("access_codes").any { it.optString("item_id") == item && it.optString("kind") == "item" } }
        // single() throws unless exactly one code exists, so this also checks that issuing made
        // one row.
        val code = rows("access_codes").single().optString("code")
        waitText("Code: $code")
        click("كود بريميوم")
        press("إصدار الكود")
        // A Premium code is stored with kind premium and 30 premium_days.
        until { rows("access_codes").any { it.optString("kind") == "premium" && it.optInt("premium_days") == 30 } }
        // the codes list reloads after the issue: scroll once it holds the codes
        until { runCatching { compose.onAllNodes(hasScrollToIndexAction())[0].performScrollToIndex(1) }.isSuccess }
        until { compose.onAllNodesWithText("إيقاف").fetchSemanticsNodes().isNotEmpty() }
        click(compose.onAllNodesWithText("إيقاف")[0])
        // Exactly one code ends up inactive after one stop click.
        until { rows("access_codes").count { !it.optBoolean("active") } == 1 }
    }

    @Test fun aGeneralAnnouncementShowsOnTheHomeFeed() {
        owner()
        openPanel()
        click("الإشعارات العامة")
        type("notice_body", "Exams start Sunday")
        click("إرسال")
        waitText("تم الإرسال")
        // The announcement is stored as a posts row, which is why it then shows on the home feed
        // after going back.
        until { rows("posts").any { it.optString("body") == "Exams start Sunday" } }
        back()
        waitText("Exams start Sunday")
    }

    @Test fun maintenanceOnStopsStudentsAndOffLetsThemIn() {
        owner()
        student("sara@seu.test", "Sara Ali")
        openPanel()
        click("الإيقاف الإجباري والنسخ الاحتياطي")
        press("إيقاف التطبيق")
        // The confirm control's tag sits on a node merged into its parent, so the unmerged tree is
        // searched to reach it.
        click(compose.onNodeWithTag("AdminOwnerToolsS36", useUnmergedTree = true))
        until { rows("app_settings").single().optBoolean("maintenance") }
        press("إعادة تشغيل التطبيق")
        until { !rows("app_settings").single().optBoolean("maintenance") }
        // Maintenance is switched on directly in the settings row so the student check does not
        // depend on the toggle again.
        rows("app_settings").single().put("maintenance", true)
        Sb.signOut(); Sb.signIn("sara@seu.test", PW)
        launch()
        waitText("التطبيق متوقف مؤقتًا")
    }

    @Test fun staffPermissionsSetByTheOwnerOpenOnlyThoseSections() {
        owner()
        // The moderator starts with no admin_permissions row, so every section is closed until the
        // owner grants one.
        val mod = account("mod@seu.test") { put("role", "admin").put("full_name", "Mai Mod") }
        val request = verification(student("sara@seu.test", "Sara Ali"))
        openPanel()
        click(compose.onNodeWithTag("tab_admins"))
        waitText("Mai Mod")
        click(compose.onNodeWithTag("can_verify"))
        // Only can_verify is granted; can_ban stays false in the same row.
        until { rows("admin_permissions").any { it.optString("user_id") == mod && it.optBoolean("can_verify") && !it.optBoolean("can_ban") } }
        Sb.signOut(); Sb.signIn("mod@seu.test", PW)
        openPanel()
        waitTag("tab_verify")
        // Without can_moderate the reports tab is absent for this admin.
        assertEquals(0, compose.onAllNodesWithTag("tab_reports").fetchSemanticsNodes().size)
        click(compose.onNodeWithTag("tab_verify"))
        waitText("طلب توثيق — Sara Ali")
        click("✅ قبول")
        until { row("verification_requests", request).optString("status") == "approved" }
    }

    @Test fun premiumRequestsShowTheirSenderAndAreApprovedForThirtyDaysOrRejected() {
        // Sara asks for Premium from her settings; the owner sees her name and the month's price.
        val sara = signedIn("sara@seu.test")
        launch(); click("ملفي"); click(compose.onNodeWithContentDescription("settings"))
        click("التوثيق وبريميوم"); click(compose.onNodeWithText("Premium"))
        waitText("تم إرسال طلب Premium")
        owner()
        val ali = student("ali@seu.test", "Ali Hassan")
        // Ali's Premium request carries reference TX-2, shown on his card together with the
        // amount.
        val second = server.db.insert("premium_requests", JSONObject().put("user_id", ali).put("reference", "TX-2")).optString("id")
        // This pending payment is what later appears on the payments tab for Ali.
        payment(ali)
        openPanel()
        click(compose.onNodeWithTag("tab_premium"))
        waitText("المستخدم: Sara Ali"); waitText("TX-2  |  المبلغ: 150 EGP")
        press("تأكيد وتفعيل Premium", 0)
        until { server.profileOf(sara)!!.optBoolean("is_premium") }
        // toDays truncates: Premium is set 30 days from approval, and a few seconds have passed by
        // now, e.g. 29 days 23 hours 59 minutes, which gives 29.
        val days = java.time.Duration.between(java.time.Instant.now(), java.time.Instant.parse(server.profileOf(sara)!!.optString("premium_until"))).toDays()
        assertEquals(29L, days)
        until { !shown("Sara Ali") }
        press("رفض", 0)
        until { row("premium_requests", second).optString("status") == "rejected" }
        // Leaves the Premium tab so the payments tab can be opened from the panel.
        click(compose.onNodeWithContentDescription("back"))
        click(compose.onNodeWithTag("tab_payments"))
        waitText("الطالب: Ali Hassan")
    }

    @Test fun theAuditLogListsTheAdminActions() {
        owner()
        val sara = student("sara@seu.test", "Sara Ali")
        payment(sara)
        openPanel()
        press("موافقة", 0)
        until { server.profileOf(sara)!!.optBoolean("is_premium") }
        click(compose.onNodeWithTag("tab_audit"))
        // The audit entry pairs the acting admin's full name with the action.
        waitText("Omar Owner — payment approved")
    }

    // ---- rules: who opens what ----

    @Test fun aStudentHasNoPanelAndAnAdminOpensOnlyWhatTheirPermissionsGrant() {
        signedIn("sara@seu.test")
        launch()
        waitText("الرئيسية")
        // A student's home screen has no panel icon at all.
        assertEquals(0, compose.onAllNodesWithTag("admin").fetchSemanticsNodes().size)

        Sb.signOut()
        val mod = signedIn("mod@seu.test") { put("role", "admin").put("full_name", "Mai Mod") }
        // This admin is granted only can_moderate, so only the reports tab should appear.
        server.db.insert("admin_permissions", JSONObject().put("user_id", mod).put("can_moderate", true))
        openPanel()
        waitTag("tab_reports")
        for (t in listOf("users", "verify", "codes", "admins", "payments", "kill")) {
            // t is the assertion message, naming the tab that was found if one is wrongly shown.
            assertEquals(t, 0, compose.onAllNodesWithTag("tab_$t").fetchSemanticsNodes().size)
        }
        click("إدارة المستخدمين")
        click("الإشعارات العامة")
        // Clicking the closed sections' entries opens neither the users page nor the announcement
        // page.
        assertFalse(shown("المستخدمون والطلبات") || shown("إشعار عام لكل الطلاب"))
    }

    @Test fun tabsFollowThePermissionFlagsAndTheOwnerGetsAllEndingWithKill() {
        val mod = AdminPerm.from("admin", JSONObject().put("can_moderate", true).put("can_issue_codes", true))
        // Tab order comes from adminTabs, not from the order the flags were set: codes comes
        // before reports.
        assertEquals(listOf("codes", "reports"), adminTabs(mod).map { it.first })
        // An admin with no permissions object gets no tabs.
        assertEquals(emptyList<String>(), adminTabs(AdminPerm.from("admin", null)).map { it.first })
        val all = adminTabs(AdminPerm.from("owner", null)).map { it.first }
        // The owner needs no permissions object to get all nine tabs, with kill last.
        assertEquals(listOf("users", "verify", "codes", "reports", "admins", "payments", "premium", "audit", "kill"), all)
    }

    @Test fun aDecisionTheServerRefusesShowsItsMessageAndChangesNothing() {
        val mod = signedIn("mod@seu.test") { put("role", "admin").put("full_name", "Mai Mod") }
        server.db.insert("admin_permissions", JSONObject().put("user_id", mod).put("can_moderate", true))
        val sara = student("sara@seu.test", "Sara Ali")
        val id = payment(sara)
        openPanel()
        // Only the owner may approve a payment, so the server rejects this moderator's call.
        press("موافقة", 0)
        waitText("للمالك فقط")
        // The refused approval leaves the request pending.
        assertEquals("pending", row("payment_requests", id).optString("status"))
    }
}
