/*
 * Base of the UI tests: a fresh backend stand-in for each test, MainActivity launched the way a
 * user opens the app, and small steps to wait for, type into and click what the screen shows.
 */
package com.norvenor.seunative

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import java.io.File
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule()
    lateinit var server: StandIn
    private var scenario: ActivityScenario<MainActivity>? = null
    val ctx: Context get() = ApplicationProvider.getApplicationContext()

    @Before fun startBackend() { server = TestBackend.start(); Sb.init(ctx) }

    /** The screens are read in Arabic, the app's own text: the user has chosen it (the app opens in English). */
    @Before fun arabic() { ctx.getSharedPreferences("seu_lang", Context.MODE_PRIVATE).edit().putString("lang", "ar").commit() }

    @After fun stopBackend() { try { scenario?.close(); Sb.signOut() } finally { server.stop() } }  // the port is freed even when a test broke the window

    /** Opens the app; a window still open from an earlier launch in the test is closed first. */
    fun launch() { scenario?.close(); scenario = ActivityScenario.launch(MainActivity::class.java) }

    /** The system back action. */
    fun back() { scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }; compose.waitForIdle() }

    fun clear(tag: String) = compose.onNodeWithTag(tag).performTextClearance()

    /** A confirmed account with a profile row; returns its id. */
    fun account(email: String, profile: JSONObject.() -> Unit = {}): String {
        val uid = server.auth.createUser(email, PW)
        server.db.insert("profiles", JSONObject().put("id", uid).put("full_name", "Sara Ali")
            .put("username", email.substringBefore('@')).put("college", "Engineering").put("major", "CS").apply(profile))
        return uid
    }

    /** The session a past sign-in saved, so the app opens signed in. */
    fun signedIn(email: String, profile: JSONObject.() -> Unit = {}): String =
        account(email, profile).also { Sb.signIn(email, PW) }

    fun waitText(text: String, timeout: Long = 8_000) = compose.waitUntil(timeout) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    fun waitTag(tag: String, timeout: Long = 8_000) = compose.waitUntil(timeout) {
        compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()
    }

    fun text(text: String): SemanticsNodeInteraction = compose.onNodeWithText(text, substring = true)

    fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Scrolls to a node when it sits in a scrolling column, then clicks it. */
    fun click(node: SemanticsNodeInteraction) {
        try { node.performScrollTo() } catch (_: AssertionError) { }
        node.performClick()
        compose.waitForIdle()
    }

    fun click(label: String) { waitText(label); click(text(label)) }

    fun type(tag: String, value: String) {
        waitTag(tag)
        val node = compose.onNodeWithTag(tag)
        try { node.performScrollTo() } catch (_: AssertionError) { }
        node.performTextInput(value)
    }

    /** Answers the app's open image picker with a file of [bytes] from the device. */
    fun pick(bytes: ByteArray) {
        val file = File(ctx.cacheDir, "picked-${System.nanoTime()}.png").apply { writeBytes(bytes) }
        val activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
        val shadow = shadowOf(activity)
        val request = shadow.peekNextStartedActivityForResult()
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        compose.waitForIdle()
    }

    companion object { const val PW = "secret123" }
}
