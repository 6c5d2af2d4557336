/*
 * Sb against the backend stand-in: sign-up with the e-mail code, sign-in, a row written and read
 * back with a filter, the server's message on a refused call, and the saved session restored by
 * init after a restart and dropped once the server rejects it.
 */
package com.norvenor.seunative

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn

/**
 * Robolectric supplies the Android Context that Sb.init reads its saved session from, so these
 * calls run on the JVM against a local backend.
 */
@RunWith(RobolectricTestRunner::class)
class SbTest {
    private lateinit var server: StandIn
    private val ctx get() = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Each test gets a fresh backend, then Sb.init, so Sb starts from whatever session the context
     * holds rather than from the previous test's state.
     */
    @Before fun up() { server = TestBackend.start(); Sb.init(ctx) }
    @After fun down() = server.stop()

    /**
     * Returns the ApiError that f throws. If f returns normally, fail throws an AssertionError,
     * and the throw after it exists only to satisfy the return type.
     */
    private inline fun refused(f: () -> Unit): ApiError {
        try { f() } catch (e: ApiError) { return e }
        fail("the call was not refused"); throw IllegalStateException()
    }

    @Test fun signUpNeedsTheCodeThenSignInWritesAndReadsRows() {
        // A new address gets "code", meaning the e-mail code is still needed. The same address
        // later gets "exists" at the end of this test.
        assertEquals("code", Sb.signUp("sara@seu.test", "secret1"))
        assertTrue(refused { Sb.signIn("sara@seu.test", "secret1") }.message!!.contains("not confirmed"))
        // lastCode reads the code the server issued for this address. Verifying it also signs in,
        // which is why access is set right after.
        Sb.verifyOtp("sara@seu.test", server.auth.lastCode("sara@seu.test")!!, "signup")
        assertNotNull(Sb.access)
        Sb.signOut()
        assertNull(Sb.access)
        Sb.signIn("sara@seu.test", "secret1")
        val me = Sb.uid!!
        Sb.insert("support_tickets", JSONObject().put("user_id", me).put("subject", "a"))
        // This row belongs to another user, so the user_id=eq filter must leave it out and the
        // result is exactly ["a"].
        Sb.insert("support_tickets", JSONObject().put("user_id", "someone-else").put("subject", "b"))
        val mine = Sb.get("support_tickets", "select=subject&user_id=eq.$me")
        assertEquals(listOf("a"), mine.map { it.getString("subject") })
        assertEquals("exists", Sb.signUp("sara@seu.test", "other12"))
    }

    @Test fun aRefusedCallCarriesTheServersMessage() {
        server.auth.createUser("omar@seu.test", "secret1")
        val e = refused { Sb.signIn("omar@seu.test", "wrong-pw") }
        // The server's own text becomes the exception message unchanged, and its HTTP status
        // becomes code.
        assertEquals("Invalid login credentials", e.message)
        assertEquals(400, e.code)
        assertTrue(refused { Sb.rpc("no_such_rpc") }.message!!.contains("no_such_rpc"))
    }

    @Test fun initRestoresTheSessionAndARejectedOneIsDropped() {
        val uid = server.auth.createUser("lina@seu.test", "secret1")
        Sb.signIn("lina@seu.test", "secret1")
        // Calling init a second time plays the part of an app restart, which reads the saved
        // session back.
        Sb.init(ctx)  // a restart reads the saved session back
        assertEquals(uid, Sb.uid)
        // No profile row exists, so the empty list shows that the restored token is accepted
        // rather than that data came back.
        assertEquals(emptyList<JSONObject>(), Sb.get("profiles", "select=*&id=eq.$uid"))
        // Revoking makes the saved token invalid. The next call is refused, and Sb clears access
        // in response.
        server.auth.revokeSessions(uid)
        refused { Sb.get("profiles", "select=*&id=eq.$uid") }
        assertNull(Sb.access)
    }
}
