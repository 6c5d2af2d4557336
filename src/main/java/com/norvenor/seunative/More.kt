/*
 * Builds two Compose screens: a profile page that reads the signed-in user from a JSON object and
 * a settings page that shows the account's status. ProfileScreen seeds its edit fields from `me`
 * and then loads the badges, post grid and counters in one startup effect. Picked photos go to the
 * avatar or cover upload helpers, and saved edits update the server before `me` is passed back up
 * through `onMe`. SettingsScreen checks the device first and then the user's status to choose the
 * status line, and its buttons hand off to other apps, the clipboard or the browser.
 *
 * It also holds private accessors for ProfileScreen's state,
 * the nine-parameter SettingsScreen, PlansScreen, SupportScreen, the support loaders, mdBold and
 * numbered state setters.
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
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box

@Composable
fun ProfileScreen(me: JSONObject, onMe: (JSONObject) -> Unit, openSettings: () -> Unit, onBack: () -> Unit = {}, onBell: () -> Unit = {}, bellBadge: Int = 0) {
    var editing by remember { mutableStateOf(false) }
    // These fields are seeded from `me` only on first composition, because `remember` has no key,
    // so a later change to `me` does not reset text the user is editing.
    var fullName by remember { mutableStateOf(me.str("full_name")) }
    var college by remember { mutableStateOf(me.str("college")) }
    var major by remember { mutableStateOf(me.str("major")) }
    var age by remember { mutableStateOf(me.str("age")) }
    val errorState = remember { mutableStateOf("") }
    var error by errorState
    var pub by remember { mutableStateOf<JSONObject?>(null) }
    val uploadingState = remember { mutableStateOf(false) }
    var uploading by uploadingState
    val coverUploadingState = remember { mutableStateOf(false) }
    var coverUploading by coverUploadingState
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
        try { pub = io { ProfileFlagsLookup(uid)() }.getOrNull(0) } catch (e: Exception) { }
        try { val o = io { ProfileRoleLookup(uid)() }; isOwnerAcct = o.getOrNull(0)?.optString("role") == "owner" } catch (e: Exception) { }
        // The count covers every post, but the grid keeps only non-video posts whose image_path
        // starts with "http", capped at 12. For example, 20 posts with 3 videos and 2 relative
        // paths give a count of 20 and a grid of 12.
        try { val posts = io { ProfilePostsLookup(uid)() }; postsCount = posts.size; postImgs = posts.mapNotNull { val p = it.str("image_path"); if (p.startsWith("http") && it.str("media_type") != "video") p else null }.take(12) } catch (e: Exception) { }
        try { followersCount = io { ProfileFollowersLookup(uid)() }.size } catch (e: Exception) { }
        try { followingCount = io { ProfileFollowingLookup(uid)() }.size } catch (e: Exception) { }
    }

    // A null uri means the picker was dismissed, so nothing is uploaded.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { pickAvatarUpload(ctx, uri, uid, me, onMe, uploadingState, errorState) }
    }
    val coverLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { pickCoverUpload(ctx, uri, uid, me, onMe, coverUploadingState, errorState) }
    }
    // Both pickers ask for images only, and they are opened only through rememberMediaAccess.
    val pickCover = rememberMediaAccess { coverLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
    val pickAvatar = rememberMediaAccess { launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 16.dp)) {
        // The name falls back to username when full_name is blank. The handle joins only the
        // non-blank parts, so college "Eng" with an empty major shows just "Eng".
        ProfileContent(
            name = me.str("full_name").ifBlank { me.str("username") },
            subtitle = listOf(me.str("college"), me.str("major")).filter { it.isNotBlank() }.joinToString(" - "),
            avatarUrl = me.str("avatar_url"),
            verified = pub?.optBoolean("is_verified") == true,
            premium = pub?.optBoolean("is_premium") == true || isOwnerAcct,
            posts = postsCount,
            followers = followersCount,
            following = followingCount,
            infoRows = listOf(me.str("college"), me.str("major"), Sb.email ?: "", me.str("phone")).map { it.ifBlank { "—" } },
            postImages = postImgs,
            bellBadge = bellBadge,
            onBell = onBell,
            onBack = onBack,
            onGear = openSettings,
            onEdit = { editing = true },
            editing = editing,
            editSection = {
                SectionCard {
                    Field(fullName, { fullName = it }, "Full name", tag = "profile_full_name")
                    Field(college, { college = it }, "Your college", tag = "profile_college")
                    Field(major, { major = it }, "Your major", tag = "profile_major")
                    Field(age, { age = digitsOnly(it, 3) }, "Your age", Modifier.width(140.dp), tag = "profile_age")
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

/** A 48dp button filled with the brand's navy-to-red gradient, with a white bold label. */
@Composable
fun GradientButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Box(
        modifier.height(48.dp).clip(RoundedCornerShape(14.dp))
            .background(Brush.horizontalGradient(listOf(Navy, Red))).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = Color.White, fontWeight = FontWeight.Bold) }
}

/** The digits of [s] only, at most [max] of them: "4a57" with 3 gives "457". */
fun digitsOnly(s: String, max: Int): String = s.filter(Char::isDigit).take(max)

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
        }.onFailure { statusMsg = "Status unavailable" }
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

/**
 * The list of the two-parameter SettingsScreen: the account's status line (red when restricted),
 * rate, copy the handle, the privacy, terms and about pages, delete the account, and log out.
 */
@Composable
fun SettingsContent(
    statusMsg: String, restricted: Boolean, versionName: String, onBack: () -> Unit,
    onRate: () -> Unit, onCopy: () -> Unit, onPrivacy: () -> Unit, onTerms: () -> Unit, onAbout: () -> Unit,
    onDelete: () -> Unit, onLogout: () -> Unit,
) {
    SettingsHeader("Settings", 0, onBack, {}, {})
    SettingsSectionLabel("STATUS")
    SettingsCard { SettingsRow(Icons.Outlined.VerifiedUser, if (restricted) Red else SqGreen, statusMsg, last = true) }
    SettingsSectionLabel("GENERAL")
    SettingsCard {
        SettingsRow(Icons.Outlined.StarOutline, null, "Rate the app", onClick = onRate)
        SettingsRow(Icons.Outlined.ContentCopy, null, "Copy my handle", onClick = onCopy)
        SettingsRow(Icons.Outlined.Lock, null, "Privacy policy", onClick = onPrivacy)
        SettingsRow(Icons.Outlined.Description, null, "Terms of use", onClick = onTerms)
        SettingsRow(Icons.Outlined.Info, null, "About", versionName, last = true, onClick = onAbout)
    }
    Spacer(Modifier.height(16.dp))
    SettingsCard { SettingsRow(Icons.Outlined.DeleteOutline, null, "Delete account", last = true, onClick = onDelete) }
    Spacer(Modifier.height(16.dp))
    SettingsLogoutCard(onLogout)
}

/** Opens one of the app's web pages ("privacy", "terms", "about") in the browser. */
fun Context.startByBrowser(page: String) =
    startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://app.example/$page")))

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value
/**
 * Every writer applies the value as given, with no validation.
 */
private fun writeFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readText4(state: MutableState<String>): String = state.value
private fun readText7(state: MutableState<String>): String = state.value
private fun readText10(state: MutableState<String>): String = state.value
private fun readText13(state: MutableState<String>): String = state.value
private fun readText16(state: MutableState<String>): String = state.value
/**
 * The result can be null, so callers must handle a missing profile.
 */
private fun readProfile19(state: MutableState<JSONObject?>): JSONObject? = state.value
private fun readFlag22(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag23(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag25(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag26(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Counts pass through unchecked, so zero and negative values are stored as given.
 */
private fun readCount28(state: MutableState<Int>): Int = state.value
private fun writeCount29(state: MutableState<Int>, value: Int) { state.value = value }
private fun readCount31(state: MutableState<Int>): Int = state.value
private fun writeCount32(state: MutableState<Int>, value: Int) { state.value = value }
private fun readCount34(state: MutableState<Int>): Int = state.value
private fun writeCount35(state: MutableState<Int>, value: Int) { state.value = value }
/**
 * Returns the stored list reference itself, not a copy.
 */
private fun readList37(state: MutableState<List<String>>): List<String> = state.value
private fun readFlag40(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag41(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Composable entry point. Every callback is supplied by the caller, and the optional ones default
 * to no-ops, so a caller can omit navigation targets it does not support.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    me: JSONObject, onLogout: () -> Unit,
    openPlans: () -> Unit, openSupport: () -> Unit,
    onBack: () -> Unit = {}, onBell: () -> Unit = {}, onGear: () -> Unit = {}, bellBadge: Int = 0,
    onPersonalInfo: () -> Unit = {},
) {
    // Holds the password typed in the security panel. It lives in `remember`, so it survives
    // switching between panels but is lost when the screen leaves composition.
    val pwS = remember { mutableStateOf("") }; var pw by pwS
    val noteS = remember { mutableStateOf("") }; var note by noteS
    // One status line shared by all panels. It is set by `PremiumRequestLauncher`,
    // `VerificationRequestLauncher` or `PasswordSaveClick`, and is never cleared here, so the last message
    // stays visible after moving to another panel.
    val msgS = remember { mutableStateOf("") }; var msg by msgS
    // A null value means the main list is shown. Any non-null key selects one detail panel in the
    // `when` below.
    var section by remember { mutableStateOf<String?>(null) }
    var langSheet by remember { mutableStateOf(false) }
    // `skipPartiallyExpanded = true` opens the language sheet straight to full height, with no
    // half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Draft selection for the sheet, kept apart from `AppLang.current` so that dismissing the
    // sheet does not change the app language.
    var langDraft by remember { mutableStateOf(AppLang.current) }
    val scope = rememberCoroutineScope()
    val langCtx = LocalContext.current
    // Remembered so the `SharedPreferences` lookup runs once rather than on every recomposition.
    val prefs = remember { langCtx.getSharedPreferences("settings", Context.MODE_PRIVATE) }
    // The notification switch defaults to on when the "notif" key has never been written.
    var notifOn by remember { mutableStateOf(prefs.getBoolean("notif", true)) }
    val email = Sb.email ?: ""
    // Read into a `val` so the null check and the `when` below use one stable value for this
    // composition pass.
    val current = section

    Column(Modifier.fillMaxSize().background(SettingsBg).verticalScroll(rememberScrollState()).padding(bottom = 16.dp)) {
        // ── header ──
        SettingsHeader(tr("الإعدادات"), bellBadge, {
            // Back first returns from a detail panel to the main list, and only calls `onBack`
            // when already on the main list.
            if (section != null) section = null else onBack()
        }, onBell, onGear)

        // ── Profile card (only on main view) ──
        if (current == null) {
            Spacer(Modifier.height(4.dp))
            SettingsProfileCard(str(me, "full_name"), email, str(me, "avatar_url"), { onPersonalInfo() })

            // ── الحساب ──
            SettingsSectionLabel(tr("الحساب").uppercase())
            SettingsCard {
                SettingsRow(Icons.Outlined.Person, SqBlue, tr("المعلومات الشخصية"), onClick = { onPersonalInfo() })
                SettingsRow(Icons.Outlined.Lock, SqGreen, tr("الأمان وتسجيل الدخول"), onClick = { section = "security" })
                SettingsRow(Icons.Outlined.VerifiedUser, SqGold, tr("التوثيق وبريميوم"), last = true, onClick = { section = "verify" })
            }

            // ── التفضيلات ──
            SettingsSectionLabel(tr("التفضيلات").uppercase())
            SettingsCard {
                // The row shows the native name of the current language, falling back to "English"
                // when `AppLang.nativeNames` has no entry for it.
                SettingsRow(Icons.Outlined.Language, null, tr("اللغة"), AppLang.nativeNames[AppLang.current] ?: "English", onClick = {
                    langDraft = AppLang.current
                    langSheet = true
                })
                // Updates the UI state at once and persists the value with `apply()`, which writes
                // asynchronously.
                SettingsRow(Icons.Outlined.Notifications, null, tr("الإشعارات"), toggle = notifOn, onToggle = { notifOn = it; prefs.edit().putBoolean("notif", it).apply() }, last = true)
            }

            // ── المساعدة والمعلومات ──
            SettingsSectionLabel(tr("المساعدة والمعلومات").uppercase())
            SettingsCard {
                SettingsRow(Icons.Outlined.HelpOutline, null, tr("مركز المساعدة"), onClick = { openSupport() })
                SettingsRow(Icons.Outlined.Info, null, tr("حول"), "${tr("الإصدار")} 2.3.18-native", last = true, onClick = { section = "about" })
            }

            Spacer(Modifier.height(16.dp))

            // ── تسجيل الخروج ──
            SettingsLogoutCard(onLogout)
        } else {
            when (current) {
                "verify" -> SectionCard {
                    Text("طلب Premium أو التوثيق", fontWeight = FontWeight.Bold)
                    Text("الموافقة من المالك فقط بعد التأكد من الدفع.", fontSize = 12.sp)
                    Field(note, { note = it }, "ملاحظة (اختياري)", tag = "settings_note")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // Each request runs in the composition's scope. If the screen leaves
                        // composition the coroutine is cancelled and `msg` is not updated.
                        OutlinedButton(onClick = PremiumRequestLauncher(scope, noteS, msgS)) { Text("Premium") }
                        OutlinedButton(onClick = VerificationRequestLauncher(scope, noteS, msgS)) { Text("التوثيق") }
                    }
                    OutlinedButton(onClick = openPlans) { Text("الاشتراكات") }
                }
                "about" -> SectionCard {
                    Text("الحساب: $email", fontSize = 13.sp, style = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr))
                    Text("الإصدار 2.3.18-native", fontSize = 12.sp)
                }
                "language" -> SectionCard { LanguageSection() }
                "security" -> SectionCard {
                    Text("كلمة المرور", fontWeight = FontWeight.Bold)
                    Field(pw, { pw = it }, "كلمة مرور جديدة (8 أحرف)", tag = "settings_pw", password = true)
                    // Enabled only when the field holds a non-blank value. Any other checks on the
                    // password are left to `PasswordSaveClick`.
                    Button(onClick = {
                        PasswordSaveClick(scope, pwS, msgS)()
                    }, enabled = pw.isNotBlank(), colors = ButtonDefaults.buttonColors(containerColor = Red)) {
                        Text("حفظ")
                    }
                }
            }
        }

        // The status text appears under both the main list and the detail panels, because it sits
        // outside the `section` branch.
        if (msg.isNotBlank()) Text(msg, modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp), color = Navy)

        Spacer(Modifier.height(14.dp))
        // Centred credit line in a muted grey, shown under every view of the screen.
        Text(tr("تم تصميم التطبيق بواسطة Jordan Lee"), modifier = Modifier.fillMaxWidth(), color = Color(0xFF8A9098), fontSize = 12.sp, textAlign = TextAlign.Center)
    }

    // The sheet is drawn outside the scrolling `Column`, so it overlays the whole screen instead
    // of scrolling with it.
    if (langSheet) {
        ModalBottomSheet(
            onDismissRequest = { langSheet = false },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp),
            containerColor = Color.White,
            tonalElevation = 0.dp,
            dragHandle = { BottomSheetDefaults.DragHandle() },
        ) {
            LanguageSheet(
                langDraft,
                { langDraft = it },
                {
                    // The draft is committed through `AppLang.apply` only on confirm. Dismissing the
                    // sheet only clears `langSheet`.
                    AppLang.apply(langCtx, langDraft)
                    langSheet = false
                },
            )
        }
    }
}

/** The language panel: LanguagePicker's sheet list, saved through AppLang.apply. */
@Composable
private fun LanguageSection() {
    val ctx = LocalContext.current
    var draft by remember { mutableStateOf(AppLang.current) }
    LanguageSheet(draft, { draft = it }) { AppLang.apply(ctx, draft) }
}

/**
 * الاشتراك المميز. الأسعار تُقرأ من الخطط؛ أسعار افتراضية في حال غيابها.
 */
@Composable
fun PlansScreen(
    me: JSONObject,
    onBack: () -> Unit = {},
    onBell: () -> Unit = {},
    onGear: () -> Unit = {},
    bellBadge: Int = 0,
) {
    var plans by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val msgS = remember { mutableStateOf("") }; var msg by msgS
    // Starts at 1 and is sent unchanged to plansScreenSubmit; later values come only from the
    // PremiumContent callback.
    val selectedS = remember { mutableStateOf(1) }; var selected by selectedS
    var showTransfer by remember { mutableStateOf(false) }
    val txIdS = remember { mutableStateOf("") }; var txId by txIdS
    // Holds the receipt's path in payment-proofs (proof_path).
    val receiptPathS = remember { mutableStateOf("") }; var receiptPath by receiptPathS
    val uploadingS = remember { mutableStateOf(false) }; var uploading by uploadingS
    val submittingS = remember { mutableStateOf(false) }; var submitting by submittingS
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val clipboard = LocalClipboardManager.current

    LaunchedEffect(Unit) {
        // On failure plans stays empty, so both prices below use their defaults.
        try { plans = io { PlansScreenLoadPlans() } } catch (e: Exception) { msg = "تعذر تحميل الخطط" }
    }

    /* نختار خطط الفترة (شهر/سنة) حسب نوعها. */
    val premiumPlans = plans.filter { it.str("kind") == "premium" }
    val monthPlan = premiumPlans.firstOrNull { it.str("period") == "month" }
    // A missing month plan or a blank price_egp both give "150"; a plan priced "200" gives "200".
    val monthPrice = monthPlan?.str("price_egp").orEmpty()
        .let { if (it.isNotBlank()) it else "150" }
    val yearPlan = premiumPlans.firstOrNull { it.str("period") == "year" }
    val yearPrice = yearPlan?.str("price_egp").orEmpty()
        .let { if (it.isNotBlank()) it else "900" }

    var qr by remember { mutableStateOf<ImageBitmap?>(null) }

    /* صورة QR لانستا باي: صف instapay أولاً ثم أي صف فيه qr_data. */
    LaunchedEffect(Unit) {
        try {
            val rows = io { PlansScreenLoadPaymentMethods() }
            val row = rows.firstOrNull {
                it.str("key") == "instapay" && it.str("qr_data").isNotBlank()
            } ?: rows.firstOrNull { it.str("qr_data").isNotBlank() }
            val qrData = row?.str("qr_data").orEmpty()
            if (qrData.isNotBlank()) {
                // For "data:image/png;base64,XYZ" this yields "XYZ"; a string without the marker
                // is decoded whole.
                val base64 = qrData.substringAfter("base64,", qrData)
                val bytes = Base64.decode(base64, Base64.DEFAULT)
                // decodeByteArray returns null for bytes it cannot decode, leaving qr null; a
                // Base64 decode error is swallowed by the empty catch.
                qr = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
            }
        } catch (e: Exception) { }
    }

    fun submitInstapay() {
        // Blocks a blank ID and a second submission while one is still in flight.
        if (txId.isBlank() || submitting) return
        scope.launch {
            submitting = true; msg = ""
            try {
                plansScreenSubmit(submittingS, msgS, selectedS, txIdS, receiptPathS)
                msg = "تم إرسال طلبك للمراجعة"
                // Inputs are cleared only on success, so a failed attempt can be retried as
                // entered.
                txId = ""; receiptPath = ""
            } catch (e: Exception) {
                msg = e.message ?: "تعذر الإرسال"
            } finally {
                submitting = false
            }
        }
    }

    fun uploadReceipt(uri: Uri?) {
        // A cancelled picker delivers null, which is ignored.
        if (uri == null) return
        scope.launch {
            uploading = true; msg = ""
            try {
                // On failure receiptPath keeps its previous value.
                plansScreenPickReceipt(ctx, uri, uploadingS, msgS, receiptPathS)
            } catch (e: Exception) {
                msg = tr("تعذر رفع صورة التحويل")
            } finally {
                uploading = false
            }
        }
    }

    val pickReceipt = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uploadReceipt(uri)
    }

    // Restricts the picker to images; openReceiptPicker is what the content's receipt button
    // calls.
    val openReceiptPicker = rememberMediaAccess {
        pickReceipt.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 16.dp)
    ) {
        // The content only learns whether a receipt exists, not its path.
        PremiumContent(
            tr("بريميوم والتوثيق"), monthPrice, yearPrice,
            selected, { selected = it },
            qr,
            uploading, receiptPath.isNotBlank(), { openReceiptPicker() },
            txId, { txId = it }, submitting, { submitInstapay() },
            bellBadge, onBack, onBell, onGear,
        )
        // Upload and submit clear msg when they start, so only the latest outcome is shown.
        if (msg.isNotBlank()) {
            Text(msg, color = Navy, fontSize = 13.sp,
                modifier = Modifier.padding(horizontal = 17.dp, vertical = 6.dp))
        }
    }
}

@Composable
fun SupportScreen() {
    val ticketsS = remember { mutableStateOf<List<JSONObject>>(emptyList()) }; val tickets by ticketsS
    val openS = remember { mutableStateOf<JSONObject?>(null) }; var open by openS
    val threadS = remember { mutableStateOf<List<JSONObject>>(emptyList()) }; val thread by threadS
    // The same body state feeds both the new-ticket field and the reply field, so text typed in
    // one view is still there after switching views.
    val subjS = remember { mutableStateOf("") }; val bodyS = remember { mutableStateOf("") }; var subj by subjS; var body by bodyS
    val errS = remember { mutableStateOf("") }; val err by errS
    val scope = rememberCoroutineScope()
    LaunchedEffect(Unit) { supportLoadTickets(ticketsS, errS) }
    // Copying open into a local val lets the else branch treat cur as non-null through a smart
    // cast, which a delegated var does not allow.
    val cur = open
    Column(Modifier.fillMaxSize().padding(8.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        if (cur == null) {
            SectionCard {
                Text("تذكرة جديدة", fontWeight = FontWeight.Bold)
                Field(subj, { subj = it }, "الموضوع", tag = "support_subject")
                Field(body, { body = it }, "اشرح مشكلتك", tag = "support_body", single = false)
                // The button is enabled only when both subject and body hold non-blank text.
                PrimaryButton("إرسال", subj.isNotBlank() && body.isNotBlank()) { SendTicketClick(scope, subjS, bodyS, ticketsS, errS)() }
            }
            ErrorLine(err)
            for (t in tickets) SectionCard(Modifier.then(Modifier)) { TextButton(onClick = ThreadOpenClick(t, scope, openS, threadS, errS)) { TicketLabel(t)(this) } }
            if (tickets.isEmpty()) Empty("لا توجد تذاكر")
        } else {
            // Clearing open returns to the list view, but thread keeps its last value until
            // another ticket is opened.
            TextButton(onClick = { open = null }) { androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.AutoMirrored.Default.ArrowForward, null); Text("رجوع") }
            val subject = str(cur, "subject")
            Text(subject, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            for (m in thread) SectionCard {
                // A message is labelled "you" when its sender equals Sb.uid, and "support"
                // otherwise.
                Text(if (str(m, "sender") == Sb.uid) "أنت" else "الدعم", color = Navy, fontWeight = FontWeight.Bold)
                Text(str(m, "body"))
            }
            Field(body, { body = it }, "اكتب ردًا", tag = "support_reply", single = false)
            // The reply is sent in a coroutine launched in the screen's scope, so it is cancelled
            // if the screen leaves composition.
            PrimaryButton("إرسال الرد", body.isNotBlank()) { scope.launch { SendReply(cur, bodyS, threadS, errS)() } }
            ErrorLine(err)
        }
    }
}

private fun supportTickets(s: MutableState<List<JSONObject>>) = s.value
private fun supportTicket(s: MutableState<JSONObject?>) = s.value
private fun supportThread(s: MutableState<List<JSONObject>>) = s.value
private fun supportText(s: MutableState<String>) = s.value
private fun supportDraft(s: MutableState<String>) = s.value
private fun supportError(s: MutableState<String?>) = s.value
private fun setSupportError(s: MutableState<String>, value: String) { s.value = value }

/**
 * Fetches the ticket list inside io and stores it; any exception instead sets a fixed error
 * message and leaves the previous list in place. Success never clears an earlier error.
 */
internal suspend fun supportLoadTickets(ticketsState: MutableState<List<JSONObject>>, errorState: MutableState<String>) {
    try {
        val ts = io { TicketsQuery() }
        setSupportTickets(ticketsState, ts)
    } catch (e: Exception) {
        setSupportError(errorState, "تعذر التحميل")
    }
}
/**
 * Requests every column of support_messages rows whose ticket_id equals id, sorted by created_at
 * ascending so the thread reads oldest first; failures are handled as in supportLoadTickets.
 */
internal suspend fun supportLoadThread(messagesState: MutableState<List<JSONObject>>, errorState: MutableState<String>, id: String) {
    try {
        val ms = io { Sb.get("support_messages", "select=*&ticket_id=eq.$id&order=created_at.asc") }
        setSupportThread(messagesState, ms)
    } catch (e: Exception) {
        setSupportError(errorState, "تعذر التحميل")
    }
}

// Markdown-lite bold parser: **x** ⇒ bold span. Keeps the rest of the text
// untouched, and strips leading "• " list bullets.
fun mdBold(src: String): AnnotatedString = buildAnnotatedString {
    val cleaned = src.lines().joinToString("\n") { line ->
        line.replace(Regex("^\\s*•\\s+"), "")
    }
    // Splitting on the marker puts text that sits inside a marker pair at odd indices: "a **b** c"
    // gives ["a ", "b", " c"].
    val parts = cleaned.split("**")
    for ((i, p) in parts.withIndex()) {
        // An odd index is bold only if another part follows it. With an unpaired marker, "x **y"
        // gives ["x ", "y"]: the marker is dropped and "y" stays regular.
        if (i % 2 == 1 && i < parts.size - 1 || (i % 2 == 1 && parts.size % 2 == 1)) {
            pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
            append(p)
            pop()
        } else {
            append(p)
        }
    }
}

/**
 * Each setter replaces the whole value, so Compose recomposes whatever reads that state; lists are
 * swapped, not mutated.
 */
private fun setPlansList80(s: MutableState<List<JSONObject>>, v: List<JSONObject>) { s.value = v }
private fun setPlansImage110(s: MutableState<androidx.compose.ui.graphics.ImageBitmap?>,
                             v: androidx.compose.ui.graphics.ImageBitmap?) { s.value = v }
private fun profileScreenSetObject20(s: MutableState<JSONObject>, v: JSONObject) { s.value = v }
private fun profileScreenSetList38(s: MutableState<List<String>>, v: List<String>) { s.value = v }
private fun settingsScreenSetText54(s: MutableState<String>, v: String) { s.value = v }
private fun settingsScreenSetText57(s: MutableState<String>, v: String) { s.value = v }
private fun settingsScreenSetText60(s: MutableState<String>, v: String) { s.value = v }
private fun settingsScreenSetText63(s: MutableState<String>, v: String) { s.value = v }
private fun profileScreenSetText5(s: MutableState<String>, v: String) { s.value = v }
private fun profileScreenSetText8(s: MutableState<String>, v: String) { s.value = v }
private fun profileScreenSetText11(s: MutableState<String>, v: String) { s.value = v }
private fun profileScreenSetText14(s: MutableState<String>, v: String) { s.value = v }
private fun profileScreenSetText17(s: MutableState<String>, v: String) { s.value = v }
private fun setPlansText83(s: MutableState<String>, v: String) { s.value = v }
private fun setPlansText92(s: MutableState<String>, v: String) { s.value = v }
private fun setPlansText95(s: MutableState<String>, v: String) { s.value = v }
private fun settingsScreenSetText69(s: MutableState<String>, v: String) { s.value = v }
private fun setSupportTickets(s: MutableState<List<JSONObject>>, v: List<JSONObject>) { s.value = v }
private fun setSupportTicket(s: MutableState<JSONObject?>, v: JSONObject?) { s.value = v }
private fun setSupportThread(s: MutableState<List<JSONObject>>, v: List<JSONObject>) { s.value = v }
private fun setSupportText(s: MutableState<String>, v: String) { s.value = v }
private fun setSupportDraft(s: MutableState<String>, v: String) { s.value = v }
