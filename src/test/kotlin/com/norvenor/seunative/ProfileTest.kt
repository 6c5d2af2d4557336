/*
 * The own-profile tab (tab 4): what it shows, editing the profile fields, new avatar and cover
 * pictures picked on the device, and its bell and gear; then the rules these rest on: the premium
 * mark for an owner, the 5 MB limit and a save that fails.
 */
package com.norvenor.seunative

import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * me() uses single(), so it only works while exactly one profile row exists. The test that signs
 * in twice never calls it.
 */
class ProfileTest : AppTest() {
    /**
     * Fixed bytes that each upload is compared against byte for byte in storage.
     */
    private val png = java.util.Base64.getDecoder()
        .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

    /**
     * onAllNodesWithText matches the whole text, so "1" does not also count "13".
     */
    private fun count(t: String) = compose.onAllNodesWithText(t).fetchSemanticsNodes().size
    /**
     * Unlike onNodeWithTag, this never throws on a missing node, so it can assert absence.
     */
    private fun tagged(tag: String) = compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()
    private fun me() = server.db.rows("profiles").single()

    private fun openProfile() {
        launch()
        click("ملفي")
        waitText("تعديل الملف الشخصي")
    }

    @Test fun showsNameHandleMarkCountsAndLatestPhotos() {
        // is_verified alone must bring seal_verified and not seal_premium.
        val uid = signedIn("sara@seu.test") { put("is_verified", true) }
        fun post(author: String, path: String, type: String, at: String) = server.db.insert("posts", JSONObject()
            .put("author", author).put("image_path", path).put("media_type", type).put("created_at", at))
        // Four posts by the user give the count 4, although only two are shown as photos: the
        // video and the relative path are excluded. The fifth post is someone else's.
        post(uid, "http://img.test/old.jpg", "image", "2024-01-01T00:00:00.000Z")
        post(uid, "http://img.test/clip.mp4", "video", "2024-01-02T00:00:00.000Z")
        post(uid, "local/new.jpg", "image", "2024-01-03T00:00:00.000Z")
        post(uid, "http://img.test/new.jpg", "image", "2024-01-04T00:00:00.000Z")
        post("someone-else", "http://img.test/theirs.jpg", "image", "2024-01-05T00:00:00.000Z")
        // Three users follow Sara and she follows one, giving 3 and 1.
        for (f in listOf("f1", "f2", "f3")) server.db.insert("follows", JSONObject().put("follower", f).put("followee", uid))
        server.db.insert("follows", JSONObject().put("follower", uid).put("followee", "f1"))
        // Cleared so stray notification text cannot add a second "3" or "1" to the exact counts
        // below.
        server.db.rows("notifications").clear()
        openProfile()
        waitText("Sara Ali")
        waitText("Engineering - CS")
        compose.waitUntil(8_000) { count("4") == 1 && count("3") == 1 && count("1") == 1 }  // posts, followers, following
        assertTrue(tagged("seal_verified"))
        assertFalse(tagged("seal_premium"))
        // Newest first; the video, the relative path and another user's post are not shown.
        assertTrue(tagged("photo:http://img.test/new.jpg") && tagged("photo:http://img.test/old.jpg"))
        assertFalse(tagged("photo:http://img.test/clip.mp4") || tagged("photo:local/new.jpg") || tagged("photo:http://img.test/theirs.jpg"))
    }

    @Test fun editsNameCollegeMajorAndAgeAndKeepsThem() {
        signedIn("sara@seu.test")
        openProfile()
        click("تعديل الملف الشخصي")
        // "2x3" checks that the age field keeps only digits, saving "23".
        for ((tag, v) in listOf("full_name" to "Sara Hassan", "college" to "Medicine", "major" to "Surgery", "age" to "2x3")) {
            clear("profile_$tag"); type("profile_$tag", v)
        }
        click("Save")
        // The form closing, its name field gone, signals the save is done before the row is read.
        compose.waitUntil(8_000) { !tagged("profile_full_name") }
        assertEquals(listOf("Sara Hassan", "Medicine", "Surgery", "23"), listOf("full_name", "college", "major", "age").map { me().str(it) })
        // Relaunching shows the saved values come back from the server, college and major joined
        // with " - ".
        launch()
        click("ملفي")
        waitText("Sara Hassan")
        waitText("Medicine - Surgery")
    }

    @Test fun changesAvatarAndCoverFromAnImageOnTheDevice() {
        val uid = signedIn("sara@seu.test")
        openProfile()
        click(compose.onNodeWithContentDescription("تغيير الصورة"))
        pick(png)
        compose.waitUntil(8_000) { me().str("avatar_url").isNotEmpty() }
        // The path after /object/public/avatars/ must start with the user id and "avatar-", and
        // its bytes must equal png.
        val avatar = me().str("avatar_url").substringAfter("/object/public/avatars/")
        assertTrue(avatar.startsWith("$uid/avatar-"))
        assertArrayEquals(png, server.storage.bytes("avatars", avatar))
        click("تعديل الغلاف")
        pick(png)
        compose.waitUntil(8_000) { me().str("cover_url").isNotEmpty() }
        // The cover is stored in the same avatars bucket, under a "cover-" prefix.
        val cover = me().str("cover_url").substringAfter("/object/public/avatars/")
        assertTrue(cover.startsWith("$uid/cover-"))
        assertArrayEquals(png, server.storage.bytes("avatars", cover))
    }

    @Test fun gearOpensSettingsAndBellOpensNotifications() {
        signedIn("sara@seu.test")
        openProfile()
        click(compose.onNodeWithContentDescription("settings"))
        compose.waitUntil(8_000) { !shown("تعديل الملف الشخصي") }
        assertEquals(0, count("الرئيسية"))  // a pushed page: no tab bar
        back()
        waitText("تعديل الملف الشخصي")
        click(compose.onNodeWithContentDescription("notifications"))
        waitText("لا توجد إشعارات")
    }

    // ---- rules ----

    @Test fun theOwnerGetsThePremiumMarkAndAPlainProfileNone() {
        // The owner role alone, without is_verified, must bring the premium seal.
        signedIn("owner@seu.test") { put("role", "owner") }
        openProfile()
        compose.waitUntil(8_000) { tagged("seal_premium") }
        Sb.signOut()
        signedIn("plain@seu.test")
        openProfile()
        waitText("Sara Ali")
        // Waiting for idle lets the profile settle, since tagged() reports absence at once for
        // nodes not yet composed.
        compose.waitForIdle()
        assertFalse(tagged("seal_premium") || tagged("seal_verified"))
    }

    @Test fun aPictureOver5MbIsRefusedBeforeUpload() {
        signedIn("sara@seu.test")
        openProfile()
        click(compose.onNodeWithContentDescription("تغيير الصورة"))
        // 5 * 1024 * 1024 + 1 = 5,242,881 bytes, one byte over the limit.
        pick(ByteArray(5 * 1024 * 1024 + 1))
        waitText("الصورة 5MB")
        // avatar_url stays empty: the refused picture never reached storage or the profile row.
        assertEquals("", me().str("avatar_url"))
    }

    @Test fun aFailedSaveShowsItsMessageAndKeepsTheForm() {
        signedIn("sara@seu.test")
        openProfile()
        click("تعديل الملف الشخصي")
        clear("profile_full_name"); type("profile_full_name", "Sara Hassan")
        // Stopping the server after typing makes only the save fail. The form must stay open with
        // its field, so the edit is not lost.
        server.stop()
        click("Save")
        waitText("Update failed (")
        assertTrue(tagged("profile_full_name"))
    }
}
