/*
 * From MainActivity to the shell: the auth screen, registering with the e-mail code, signing in,
 * resetting a password, first-time profile setup, the ban and maintenance gates, and the shell's
 * tabs, page stack and unread badge.
 */
package com.norvenor.seunative

import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    /**
     * Counts the nodes showing t. Used to tell whether a page's title appears in the top bar
     * beside its tab.
     */
    private fun count(t: String) = compose.onAllNodesWithText(t).fetchSemanticsNodes().size

    /**
     * Opens the registration form, fills every field by its auth_ tag, then submits. It is called
     * twice in one test, which is why each field is cleared before typing.
     */
    private fun fillRegister(email: String, fullName: String = "Omar Adel") {
        click("إنشاء حساب")
        waitText("حساب جديد")
        for ((tag, v) in listOf("full_name" to fullName, "username" to "omar_1", "email" to email, "password" to PW,
                "college" to "Engineering", "major" to "CS", "phone" to "0100 123 4567", "age" to "21")) {
            clear("auth_$tag"); type("auth_$tag", v)
        }
        // The label is on both the link that opened the form and its submit button. The first
        // match is the one pressed.
        click(compose.onAllNodesWithText("إنشاء حساب").onFirst())
    }

    @Test fun firstLaunchShowsAuthAndASavedSessionOpensTheShell() {
        // With no saved session the first launch shows the auth screen. After signedIn saves one,
        // a relaunch goes straight to the shell.
        launch()
        waitText("مرحبًا بك")
        signedIn("sara@seu.test")
        launch()
        waitText("ملفي")
        assertFalse(shown("مرحبًا بك"))
    }

    @Test fun registerWithTheEmailCodeSavesTheProfileAndOpensTheShell() {
        launch()
        fillRegister("omar@seu.test")
        waitText("تأكيد البريد الإلكتروني")
        // Only the code is typed and nothing is pressed: entering it alone must complete the
        // registration.
        type("auth_code", server.auth.lastCode("omar@seu.test")!!)
        waitText("ملفي")
        val row = server.db.rows("profiles").single()
        assertEquals("omar_1", row.getString("username"))
        // The phone is stored with its spaces removed ("0100 123 4567" becomes "01001234567"), and
        // age is stored as the number 21.
        assertEquals("01001234567", row.getString("phone"))
        assertEquals(21, row.getInt("age"))
    }

    @Test fun registerRefusesATakenEmailAndABlankField() {
        account("taken@seu.test")
        launch()
        fillRegister("taken@seu.test")
        waitText("هذا البريد مسجل بالفعل")
        // A full name of a single space counts as blank. The form is refused before any code is
        // requested, so lastCode stays null.
        fillRegister("new@seu.test", fullName = " ")
        waitText("أكمل كل الحقول")
        assertEquals(null, server.auth.lastCode("new@seu.test"))
    }

    @Test fun signInConfirmedUnconfirmedAndWithAWrongPassword() {
        account("lina@seu.test")
        // An unconfirmed account: signing in leads to the confirmation screen and issues a code
        // rather than opening the shell.
        server.auth.createUser("new@seu.test", PW, confirmed = false)
        launch()
        type("auth_email", "lina@seu.test"); type("auth_password", "wrong-pass")
        click(compose.onAllNodesWithText("تسجيل الدخول").onFirst())
        // The wrong password shows the server's message word for word.
        waitText("Invalid login credentials")
        clear("auth_email"); clear("auth_password")
        type("auth_email", "new@seu.test"); type("auth_password", PW)
        click(compose.onAllNodesWithText("تسجيل الدخول").onFirst())
        waitText("تأكيد البريد الإلكتروني")
        val code = server.auth.lastCode("new@seu.test")!!
        click("رجوع لتسجيل الدخول")
        clear("auth_email"); clear("auth_password")
        type("auth_email", "lina@seu.test"); type("auth_password", PW)
        click(compose.onAllNodesWithText("تسجيل الدخول").onFirst())
        waitText("ملفي")
        // A non-empty code proves that the unconfirmed sign-in made the server issue one.
        assertNotEquals("", code)
    }

    @Test fun forgotPasswordSetsANewOneWithTheCode() {
        account("mona@seu.test")
        launch()
        click("نسيت كلمة المرور؟")
        type("auth_email", "mona@seu.test")
        click("إرسال الرمز")
        waitText("تأكيد كلمة المرور")
        type("auth_code", server.auth.lastCode("mona@seu.test")!!)
        type("auth_password", "brand-new-pw"); type("auth_password2", "brand-new-pw")
        click("تغيير كلمة المرور")
        waitText("ملفي")
        // Signing in through Sb with the new password proves the server changed it. An ApiError
        // here would fail the test.
        Sb.signOut()
        Sb.signIn("mona@seu.test", "brand-new-pw")
    }

    @Test fun anAccountWithoutAProfileSetsItUpFirst() {
        server.auth.createUser("nour@seu.test", PW)
        Sb.signIn("nour@seu.test", PW)
        launch()
        waitText("أكمل ملفك الشخصي")
        // "no" has 2 characters, below the 3 to 24 range named in the error that follows.
        type("setup_full_name", "Nour Samir"); type("setup_username", "no")
        type("setup_college", "Arts"); type("setup_major", "Design"); type("setup_phone", "01112223334")
        click("حفظ")
        waitText("اسم المستخدم: 3 إلى 24")
        clear("setup_username"); type("setup_username", "nour.s")
        click("حفظ")
        waitText("ملفي")
        assertEquals("nour.s", server.db.rows("profiles").single().getString("username"))
        assertTrue(compose.onAllNodesWithTag("admin").fetchSemanticsNodes().isEmpty()) // a new student has no admin panel
    }

    @Test fun banAndMaintenanceGatesAndLogoutFromTheGate() {
        // The builder lambda sets the profile's role, so this account is an owner. Its id is kept
        // to tell its row apart from the student's.
        val owner = account("boss@seu.test") { put("role", "owner") }
        Sb.signIn("boss@seu.test", PW)
        // Maintenance is turned on with a message. The owner's launch still reaches the shell.
        Sb.rpc("set_maintenance", JSONObject().put("on_", true).put("msg", "صيانة الليلة"))
        launch()
        waitText("ملفي")  // the owner passes the maintenance gate
        Sb.signOut()
        signedIn("student@seu.test")
        // The student's row is changed in place through the object that rows returns. The next
        // launch then shows the ban with its reason.
        server.db.rows("profiles").first { it.getString("id") != owner }.put("banned", true).put("ban_reason", "spam")
        launch()
        waitText("السبب: spam")
        // Once unbanned, the student still isn't an owner, so the maintenance gate with its
        // message comes next.
        server.db.rows("profiles").first { it.getString("id") != owner }.put("banned", false)
        launch()
        waitText("صيانة الليلة")
        click("تسجيل الخروج")
        waitText("مرحبًا بك")
    }

    @Test fun tabsSwitchPagesPopAndTheBellCountsUnread() {
        val me = signedIn("sara@seu.test")
        // Three own notifications, two unread, plus one unread for another user. The badge must
        // read 2, counting only the signed-in user's unread ones.
        for (read in listOf(false, false, true)) server.db.insert("notifications", JSONObject().put("user_id", me).put("kind", "like").put("read", read))
        server.db.insert("notifications", JSONObject().put("user_id", "someone-else").put("kind", "like").put("read", false))
        launch()
        waitText("ملفي")
        waitText("2")
        assertEquals(2, count("الرئيسية"))  // the home tab's title and its tab
        click("الدردشة")
        // Switching tabs shows the chat title in the top bar as well as its tab.
        assertEquals(2, count("الدردشة"))
        click("الرئيسية")
        click(text("2"))  // the bell's badge pushes the notifications page, which hides the top bar
        assertEquals(1, count("الرئيسية"))
        back()
        assertEquals(2, count("الرئيسية"))
    }
}
