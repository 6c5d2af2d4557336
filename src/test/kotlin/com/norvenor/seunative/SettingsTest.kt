/*
 * Settings (Page.Settings, from the own profile's gear): opening and leaving it, changing the
 * password, requesting Premium and verification, the language, the notifications switch, about,
 * help and logging out.
 */
package com.norvenor.seunative

import android.content.Context
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Built on AppTest, whose helpers used here (signedIn, launch, click, type, clear, waitText, back,
 * shown) drive the app and its backend.
 */
class SettingsTest : AppTest() {
    /**
     * The id returned by signedIn, which the request rows are checked against.
     */
    private lateinit var me: String

    /** Signed in, own profile → gear. */
    private fun openSettings() {
        // The session is saved before launch, so the app opens straight on the shell instead of
        // the auth screen.
        me = signedIn("sara@seu.test")
        launch()
        click("ملفي")
        click(compose.onNodeWithContentDescription("settings"))
        // Waiting on one of the settings rows confirms that the page is showing before a test acts
        // on it.
        waitText("الأمان وتسجيل الدخول")
    }

    @Test fun gearOpensSettingsAndBackReturnsToTheProfile() {
        openSettings()
        back()
        // Back pops settings and lands on the own profile, identified by its edit-profile text.
        waitText("تعديل الملف الشخصي")
    }

    @Test fun changePasswordWantsEightCharacters() {
        openSettings()
        click("الأمان وتسجيل الدخول")
        // "short" has 5 characters, under the minimum of 8, so saving shows the length error. The
        // 15-character password is then accepted.
        type("settings_pw", "short")
        click(compose.onNodeWithText("حفظ"))
        waitText("8 أحرف على الأقل")
        // The field is cleared first so that it holds only the long password when saving.
        clear("settings_pw"); type("settings_pw", "a-long-password")
        click(compose.onNodeWithText("حفظ"))
        waitText("تم تغيير كلمة المرور")
    }

    @Test fun premiumAndVerificationRequestsAreStoredWithTheNote() {
        openSettings()
        click("التوثيق وبريميوم")
        // The note carries surrounding spaces. The stored rows must hold it trimmed, as the loop
        // below checks.
        type("settings_note", "  paid by InstaPay ")
        click(compose.onNodeWithText("Premium"))
        waitText("تم إرسال طلب Premium")
        click(compose.onNodeWithText("التوثيق"))
        waitText("تم إرسال طلب التوثيق")
        for (t in listOf("premium_requests", "verification_requests")) {
            // single() throws unless the table holds exactly one row, so each button must store
            // exactly one request.
            val r = server.db.rows(t).single()
            assertEquals(me, r.getString("user_id")); assertEquals("paid by InstaPay", r.getString("note"))
        }
    }

    /** Where a tab of the bottom bar (the lowest node with its label) starts, from the screen's left edge. */
    private fun left(tab: String) =
        compose.onAllNodesWithText(tab).fetchSemanticsNodes().maxBy { it.boundsInRoot.top }.boundsInRoot.left

    @Test fun theChosenLanguageTranslatesTurnsLeftToRightAndSurvivesARestart() {
        signedIn("sara@seu.test"); launch()
        waitText("المكتبة")
        // In the default right-to-left layout the chat tab sits right of the library tab. After
        // switching to German this order is mirrored.
        assertTrue(left("الدردشة") > left("المكتبة"))
        click("ملفي"); click(compose.onNodeWithContentDescription("settings"))
        click(compose.onNodeWithText("اللغة"))
        // The sheet runs past the test screen's bottom: its rows and button are pressed by
        // their click action rather than by a touch.
        waitText("Deutsch")
        compose.onNodeWithText("Deutsch").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("حفظ").performSemanticsAction(SemanticsActions.OnClick)
        waitText("Einstellungen"); waitText("Sprache")
        back()
        waitText("Bibliothek")
        assertTrue(left("Chat") < left("Bibliothek"))
        // Launching again restarts the app, and the mirrored order must hold, so the language
        // choice is stored rather than kept only in memory.
        launch()
        waitText("Bibliothek")
        assertTrue(left("Chat") < left("Bibliothek"))
    }

    @Test fun theNotificationsSwitchKeepsItsState() {
        openSettings()
        // The switch's state lives under "notif" in the "settings" preferences, defaulting to
        // true, so turning it off must write false there.
        val prefs = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE)
        click(compose.onNode(isToggleable()))
        // The preference write is waited for instead of being read at once after the click.
        compose.waitUntil(8_000) { !prefs.getBoolean("notif", true) }
        back(); click(compose.onNodeWithContentDescription("settings"))
        waitText("الأمان وتسجيل الدخول")
        // Reopening settings rebuilds the page from the stored value, so the switch must still be
        // off.
        compose.onNode(isToggleable()).assertIsOff()
    }

    @Test fun aboutShowsTheAccountAndTheVersion() {
        openSettings()
        click(compose.onNodeWithText("حول"))
        waitText("الحساب: sara@seu.test")
        waitText("الإصدار 2.3.18-native")
    }

    @Test fun helpOpensSupport() {
        openSettings()
        click("مركز المساعدة")
        waitText("تذكرة جديدة")
    }

    @Test fun logoutReturnsToTheAuthScreen() {
        openSettings()
        click("Log out")
        waitText("مرحبًا بك")
        // After logout the profile tab is gone, so the shell was left rather than covered by the
        // auth screen.
        assertFalse(shown("ملفي"))
    }
}
