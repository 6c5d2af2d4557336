/*
 * Builds two Compose screens: a profile page that reads the signed-in user from a JSON object and
 * a settings page that shows the account's status. ProfileScreen seeds its edit fields from `me`
 * and then loads the badges, post grid and counters in one startup effect. Picked photos go to the
 * avatar or cover upload helpers, and saved edits update the server before `me` is passed back up
 * through `onMe`. SettingsScreen checks the device first and then the user's status to choose the
 * status line, and its buttons hand off to other apps, the clipboard or the browser.
 */
package com.norvenor.seunative

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable
fun ProfileScreen(me: JSONObject, onMe: (JSONObject) -> Unit, openSettings: () -> Unit, onBack: () -> Unit = {}, onBell: () -> Unit = {}, bellBadge: Int = 0) {
    var editing by remember { mutableStateOf(false) }
    // These fields are seeded from `me` only on first composition, because `remember` has no key,
    // so a later change to `me` does not reset text the user is editing.
    var fullName by remember { mutableStateOf(me.str("full_name")) }
    var college by remember { mutableStateOf(me.str("college")) }
    var major by remember { mutableStateOf(me.str("major")) }
    var age by remember { mutableStateOf(me.str("age")) }
    var error by remember { mutableStateOf("") }
    var pub by remember { mutableStateOf<JSONObject?>(null) }
    var uploading by remember { mutableStateOf(false) }
    var coverUploading by remember { mutableStateOf(false) }
    var postsCount by remember { mutableStateOf(0) }
    var followersCount by remember { mutableStateOf(0) }
    var followingCount by remember { mutableStateOf(0) }
    var postImgs by remember { mutableStateOf(listOf<String>()) }
    var isOwnerAcct by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // With no signed-in id, this becomes an empty string, and every fetch and update below is
    // still called with it.
    val uid = Sb.uid ?: ""

    // Each load has its own try block, so one failed request keeps that value at its default
    // without stopping the loads after it.
    LaunchedEffect(Unit) {
        // Only the first row is used; an empty result leaves `pub` null, so the verified and
        // premium badges stay off.
        try { pub = io { fetchProfile(uid) }.getOrNull(0) } catch (e: Exception) { }
        try { val o = io { checkOwner(uid) }; isOwnerAcct = o.getOrNull(0)?.optString("role") == "owner" } catch (e: Exception) { }
        // The count covers every post, but the grid keeps only non-video posts whose image_path
        // starts with "http", capped at 12. For example, 20 posts with 3 videos and 2 relative
        // paths give a count of 20 and a grid of 12.
        try { val posts = io { fetchMyPosts(uid) }; postsCount = posts.size; postImgs = posts.mapNotNull { val p = it.str("image_path"); if (p.startsWith("http") && it.str("media_type") != "video") p else null }.take(12) } catch (e: Exception) { }
        try { followersCount = io { fetchFollowers(uid) }.size } catch (e: Exception) { }
        try { followingCount = io { fetchFollowing(uid) }.size } catch (e: Exception) { }
    }

    // A null uri means the picker was dismissed, so nothing is uploaded.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { uploadAvatar(ctx, uri, uid, me, onMe, { uploading = it }, { error = it }) }
    }
    val coverLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { uploadCover(ctx, uri, uid, me, onMe, { coverUploading = it }, { error = it }) }
    }
    // Both pickers ask for images only, and they are opened only through rememberMediaAccess.
    val pickCover = rememberMediaAccess { coverLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
    val pickAvatar = rememberMediaAccess { launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 16.dp)) {
        // The name falls back to username when full_name is blank. The handle joins only the
        // non-blank parts, so college "Eng" with an empty major shows just "Eng".
        ProfileContent(
            name = me.str("full_name").ifBlank { me.str("username") },
            handle = listOf(me.str("college"), me.str("major")).filter { it.isNotBlank() }.joinToString(" - "),
            avatarUrl = me.str("avatar_url"),
            isVerified = pub?.optBoolean("is_verified") == true,
            isPremium = pub?.optBoolean("is_premium") == true || isOwnerAcct,
            posts = postsCount,
            followers = followersCount,
            following = followingCount,
            notes = listOf(me.str("college"), me.str("major"), Sb.email ?: "", me.str("phone")).map { it.ifBlank { "—" } },
            posts3x3 = postImgs,
            bellBadge = bellBadge,
            onBell = onBell,
            onBack = onBack,
            openSettings = openSettings,
            onEdit = { editing = true },
            editing = editing,
            editContent = {
                SectionCard {
                    Field("Full name", fullName) { fullName = it }
                    Field("Your college", college) { college = it }
                    Field("Your major", major) { major = it }
                    Field("Your age", age, Modifier.width(140.dp)) { age = digitsOnly(it, 3) }
                    GradientButton("Save", modifier = Modifier.fillMaxWidth(), onClick = {
                        scope.launch {
                            // The local copy changes only after updateProfile returns without
                            // throwing. It edits `me` in place and passes that same object to
                            // onMe. On failure the form stays open, and the message says "network"
                            // when the exception has no message.
                            try { io { Sb.updateProfile(uid, fullName, college, major, age) }; onMe(me.apply { put("full_name", fullName); put("college", college); put("major", major); put("age", age) }); error = ""; editing = false } catch (e: Exception) { error = "Update failed (${e.message ?: "network"})" }
                        }
                    })
                }
            },
            onAvatar = { pickAvatar() },
            coverUrl = me.str("cover_url").takeIf { it.isNotBlank() },
            onCover = { pickCover() },
            uploading = uploading,
            coverUploading = coverUploading,
        )
        // The error is cleared by a successful save.
        ErrorLine(error)
    }
}

@Composable
fun SettingsScreen(logout: () -> Unit, onBack: () -> Unit = {}) {
    // The screen shows "Loading…" and unrestricted until the checks below finish.
    var restricted by remember { mutableStateOf(false) }
    var statusMsg by remember { mutableStateOf("Loading…") }
    val ctx = androidx.compose.ui.platform.LocalContext.current
    val uid = Sb.uid ?: ""

    // The effect is keyed on uid, so it runs again if the signed-in id changes.
    LaunchedEffect(uid) {
        runCatching {
            // A blocked device returns early, so the user's own status is never fetched.
            val dev = io { Sb.fetchDeviceCheck(android.os.Build.FINGERPRINT ?: "") }
            if (dev.optBoolean("blocked")) { restricted = true; statusMsg = "Device Restricted"; return@LaunchedEffect }
            val st = io { Sb.fetchUserStatus(uid) }
            val reason = st.optString("ban_reason")
            when {
                // A "Hardware:" ban reason takes priority over the is_restricted flag and is shown
                // in full inside the message.
                reason.startsWith("Hardware:") -> { restricted = true; statusMsg = "Device Banned ($reason)" }
                st.optBoolean("is_restricted") -> { restricted = true; statusMsg = "Account Restricted" }
                else -> { restricted = false; statusMsg = "Active" }
            }
        }.onFailure { statusMsg = "Active" }
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 16.dp)) {
        SettingsContent(
            statusMsg = statusMsg,
            restricted = restricted,
            versionName = "1.0.0",
            onBack = onBack,
            onRate = { ctx.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.norvenor.seunative"))) },
            onCopy = { val cm = ctx.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager; cm.setPrimaryClip(android.content.ClipData.newPlainText("handle", "@" + (Sb.email?.substringBefore("@") ?: ""))) },
            onPrivacy = { ctx.startByBrowser("privacy") },
            onTerms = { ctx.startByBrowser("terms") },
            onAbout = { ctx.startByBrowser("about") },
            onDelete = { ctx.startActivity(android.content.Intent(android.content.Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:support@app.example"))) },
            onLogout = logout,
        )
    }
}
