/*
 * Entry activity: it calls Sb.init and AppLang.init before any Compose content exists, makes the
 * window edge-to-edge with transparent bars, then hosts App in SeuTheme inside AppLangLayout.
 */
/*
 * Decides what the app shows after launch and routes between its screens. App moves through
 * stages: the auth screen, then a profile fetch whose outcome picks loading, setup, error or
 * ready. A ready profile is then checked against a ban flag and a maintenance record polled every
 * 30 seconds before the main shell opens. Shell keeps a selected bottom tab plus a stack of pushed
 * pages; the top of the stack decides the title, the status-bar tint, which bars show and the
 * content. Every screen callback navigates only by pushing, popping or clearing that stack, or by
 * changing the tab. GateScreen is the full-screen stop used for banned accounts and maintenance.
 */
package com.norvenor.seunative

import android.app.Activity
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import com.norvenor.seunative.ComposableSingletons.MainActivityKt
import kotlinx.coroutines.delay
import org.json.JSONObject

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Sb.init(applicationContext)
        AppLang.init(this)

        // Edge-to-edge: محتوى التطبيق يمتد خلف شريط الحالة والشريط السفلي.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
        // The contrast-enforcement flags exist only from API 29; unless they are cleared, the
        // system may tint the transparent bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
            window.isStatusBarContrastEnforced = false
        }
        // أيقونات الشريط داكنة لتتناسب مع الخلفية الفاتحة خلفها
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightNavigationBars = true

        setContent { AppLangLayout(MainActivityKt.themedApp) }
    }
}

// الشريط السفلي: الدردشة · Nova · الرئيسية · المكتبة · ملفي
private val TABS = listOf(
    "الدردشة" to Icons.Filled.Chat,
    "Nova" to Icons.Filled.AutoAwesome,
    "الرئيسية" to Icons.Filled.Home,
    "المكتبة" to Icons.Filled.MenuBook,
    "ملفي" to Icons.Filled.Person
)

@Composable
fun App() {
    // Seeded once from whether Sb.access is non-null; later changes come only from the auth
    // callback, a failed fetch, or a logout callback.
    var loggedIn by remember { mutableStateOf(Sb.access != null) }

    // Until signed in, only the auth screen is composed, and the early return skips all profile
    // state and effects below.
    if (!loggedIn) {
        Box(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().imePadding()) {
            AuthScreen(onLoggedIn = { loggedIn = true })
        }
        return
    }

    var me by remember { mutableStateOf<JSONObject?>(null) }
    // Plain string state machine: loading, setup and error are matched by name below, and any
    // other value falls to the ready branch.
    var state by remember { mutableStateOf("loading") }  // loading | setup | ready | error
    var err by remember { mutableStateOf("") }
    // Bumped only by the retry button, to re-key the fetch effect below.
    var attempt by remember { mutableIntStateOf(0) }

    // Keyed on loggedIn and attempt, so the profile fetch reruns after a fresh login or each
    // retry; it is cancelled if the user signs out mid-request.
    LaunchedEffect(loggedIn, attempt) {
        try {
            val rows = io { Sb.get("profiles?id=eq.${Sb.uid}&select=*") }
            // No profile row for this uid means first-time setup; otherwise the first row becomes
            // the profile, so me is always assigned before state turns ready.
            if (rows.isEmpty()) state = "setup" else { me = rows[0]; state = "ready" }
        } catch (e: ApiError) {
            // An ApiError after which Sb.access is null sends the user back to the auth screen
            // instead of showing an error; any other ApiError shows its message.
            if (Sb.access == null) loggedIn = false
            else { err = e.message ?: ""; state = "error" }
        } catch (e: Exception) { err = "تعذر الاتصال بالخادم"; state = "error" }
    }

    when (state) {
        "loading" -> Box(Modifier.fillMaxSize().systemBarsPadding(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Red)
        }
        "setup" -> Box(Modifier.fillMaxSize().systemBarsPadding().imePadding(), contentAlignment = Alignment.TopStart) {
            // Setup hands back the created profile, which fills me before the ready state is set,
            // keeping the me!! below non-null.
            ProfileSetup(onDone = { p -> me = p; state = "ready" })
        }
        "error" -> Column(
            Modifier.fillMaxSize().systemBarsPadding().padding(24.dp),
            verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(err); Spacer(Modifier.height(12.dp))
            // Setting loading first shows the spinner at once; incrementing attempt is what
            // actually relaunches the fetch.
            PrimaryButton("إعادة المحاولة") { state = "loading"; attempt++ }
        }
        else -> {
            // Reached only in the ready state, which both paths above enter only after me was set.
            val profile = me!!
            // فحص الصيانة الحي — يُعاد كل 30ث
            var maint by remember { mutableStateOf<JSONObject?>(null) }
            // Keyed on Unit, so one polling loop runs for as long as the ready branch stays
            // composed and stops when it leaves composition.
            LaunchedEffect(Unit) {
                while (true) {
                    // A failed poll is ignored and keeps the previous value; an empty result gives
                    // null, which never gates the app.
                    try { maint = io(AppSettingsLoader).firstOrNull() } catch (_: Exception) { }
                    delay(30_000)
                }
            }
            // Owners bypass the maintenance gate but not the ban gate.
            val isOwner = str(profile, "role") == "owner"
            when {
                // The ban is checked first, so a banned owner still sees the ban screen even
                // during maintenance.
                profile.optBoolean("banned", false) -> GateScreen(
                    "تم حظر هذا الحساب", "السبب: ${str(profile, "ban_reason").ifBlank { "-" }}",
                    onLogout = { Sb.signOut(); loggedIn = false }
                )
                // maint is a delegated state property and cannot be smart-cast, hence the !! after
                // the condition has just confirmed it is non-null and flagged.
                maint?.optBoolean("maintenance", false) == true && !isOwner -> GateScreen(
                    "التطبيق متوقف مؤقتًا", str(maint!!, "message").ifBlank { "نعمل على صيانة التطبيق. سنعود قريبًا." },
                    onLogout = { Sb.signOut(); loggedIn = false }
                )
                else -> Shell(
                    me = profile,
                    onMe = { me = it },
                    onLogout = { Sb.signOut(); loggedIn = false }
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Shell(me: JSONObject, onMe: (JSONObject) -> Unit, onLogout: () -> Unit) {
    // Index into TABS; 2 is the home tab, so the app opens there.
    var tab by remember { mutableIntStateOf(2) }  // افتراضي: الرئيسية
    // Pages pushed over the current tab; the last element is the visible page, and an empty stack
    // shows the tab content.
    val stack = remember { mutableStateListOf<Page>() }
    // Enabled only while something is pushed, so at the root the system back action is left to its
    // default handling.
    BackHandler(stack.isNotEmpty()) { stack.removeAt(stack.lastIndex) }
    val page = stack.lastOrNull()
    val title = when (page) {
        is Page.Chat -> page.title
        Page.Settings -> "الإعدادات"; Page.Plans -> "الاشتراكات"; Page.Support -> "الدعم"; Page.Admin -> "لوحة التحكم"; Page.Notifications -> "الإشعارات"; Page.Reels -> "ريلز"
        is Page.UserProfile -> "الملف الشخصي"; Page.NewGroup -> "مجموعة جديدة"; is Page.GroupInfo -> "معلومات المجموعة"
        // With no pushed page, the title is the selected tab's label.
        null -> TABS[tab].first
    }
    var unread by remember { mutableIntStateOf(0) }
    var refreshTick by remember { mutableIntStateOf(0) }
    // Incremented when the reels comments sheet closes and passed into ReelsScreen.
    val reelsTickState = remember { mutableIntStateOf(0) }
    val reelsTick by reelsTickState
    // شارة الجرس وأزرار العارض تتبع حالة الصدفة
    ViewerChrome.badge = unread
    ViewerChrome.onBell = { stack.add(Page.Notifications) }
    ViewerChrome.onGear = { stack.add(Page.Settings) }
    // إعادة قياس عدّاد الإشعارات عند كل حركة تنقل
    LaunchedEffect(stack.size, tab) {
        try {
            val notifs = io { Sb.get("notifications?user_id=eq.${Sb.uid}&read=eq.false&select=*") }
            val muted = Mutes.load()
            unread = notifs.count { !GroupLogic.isMutedNotif(str(it, "kind"), str(it, "ref"), muted) }
        } catch (_: Exception) {
        }
    }
    // The first matching branch wins. Root tab 3 depends on whether ViewerChrome reports its
    // viewer open, and the root profile tab (4) falls through to the generic root colour.
    val barTint: Color = when {
        page == Page.Settings -> Color(0xFFE9F0F6); page == Page.Plans -> Color(0xFFECF1F7)
        page == Page.Admin -> Color(0xFFE6ECE2); page == Page.Notifications -> Color(0xFFEBF0F6)
        page is Page.Chat -> Color(0xFFECF1F7); page == Page.Reels -> Color.White
        page == null && tab == 0 -> Color(0xFFE9F0F6); page == null && tab == 1 -> Color(0xFFEDF2F6)
        page == null && tab == 2 -> Color(0xFFE7EEF4)
        page == null && tab == 3 -> if (ViewerChrome.open) Color(0xFFE9F0F6) else Color(0xFFF1F4F9)
        page == null -> Color(0xFFF2F4F8); else -> Color(0xFFF1F4F9)
    }
    StatusBarTint(barTint, false)

    // Pushed pages other than Reels, and tabs 0–3, fade from barTint down to the base colour;
    // Reels and the root profile tab get a flat theme background.
    val bg = if (page != Page.Reels && (page != null || tab != 4))
        Brush.verticalGradient(listOf(barTint, Color(0xFFF1F4F9)))
    else
        Brush.verticalGradient(listOf(MaterialTheme.colorScheme.background, MaterialTheme.colorScheme.background))

    Box(Modifier.fillMaxSize().background(bg)) {
        // Painted strip exactly as tall as the status bar, so the area behind it matches barTint
        // even though the Scaffold container is transparent.
        Box(Modifier.fillMaxWidth().windowInsetsTopHeight(WindowInsets.statusBars).background(barTint))
        Scaffold(
            topBar = {
                val hidden = (page == null && tab == 4) || (page == null && tab == 3 && ViewerChrome.open) ||
                    page == Page.Reels || page == Page.Plans || page == Page.Admin || page == Page.Settings ||
                    page == Page.Notifications || page is Page.Chat || page is Page.UserProfile
                if (!hidden) {
                    // The home tab gets a start-aligned bar with its own label and no back arrow;
                    // every other visible case uses the centred bar below.
                    if (page == null && tab == 2) TopAppBar(
                        title = { Text(TABS[2].first, fontWeight = FontWeight.Bold) },
                        actions = {
                            if (str(me, "role") != "student") IconButton(onClick = { stack.add(Page.Admin) }, Modifier.testTag("admin")) {
                                Icon(Icons.Filled.AdminPanelSettings, contentDescription = null)
                            }
                            IconButton(onClick = { stack.add(Page.Notifications) }, Modifier.testTag("bell")) {
                                // The badge appears only for a positive count, so zero unread
                                // shows a bare bell.
                                BadgedBox(badge = { if (unread > 0) Badge { Text("$unread") } }) {
                                    Icon(Icons.Filled.Notifications, contentDescription = null)
                                }
                            }
                        },
                        colors = TopAppBarDefaults.topAppBarColors(containerColor = barTint)
                    )
                    else CenterAlignedTopAppBar(
                        title = { Text(title, fontWeight = FontWeight.Bold) },
                        navigationIcon = {
                            if (page != null) IconButton(onClick = { stack.removeAt(stack.lastIndex) }) {
                                Icon(Icons.Filled.ArrowBack, contentDescription = null)
                            }
                        },
                        actions = {
                            if (str(me, "role") != "student") IconButton(onClick = { stack.add(Page.Admin) }, Modifier.testTag("admin")) {
                                Icon(Icons.Filled.AdminPanelSettings, contentDescription = null)
                            }
                            IconButton(onClick = { stack.add(Page.Notifications) }, Modifier.testTag("bell")) {
                                BadgedBox(badge = { if (unread > 0) Badge { Text("$unread") } }) {
                                    Icon(Icons.Filled.Notifications, contentDescription = null)
                                }
                            }
                        },
                        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = barTint)
                    )
                }
            },
            // توقيع التصميم + شريط التنقل السفلي (مخفي في الريلز)
            bottomBar = {
                if (page != Page.Reels) {
                    Column {
                        Text(
                            "تم تصميم التطبيق بواسطة Nova",
                            Modifier.fillMaxWidth().padding(vertical = 3.dp),
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                            fontSize = 11.sp,
                            textAlign = TextAlign.Center
                        )
                        // The tab nav shows at the root, except on the library tab while its
                        // viewer is open.
                        if (page == null && (tab != 3 || !ViewerChrome.open)) {
                            ChosenNav(tab) { tab = it }
                        } else if (page == Page.Notifications) {
                            // On the notifications page the nav shows home as selected; picking
                            // any tab clears the whole stack before switching.
                            ChosenNav(2) { stack.clear(); tab = it }
                        }
                        // Fills the navigation-bar inset with white below the nav.
                        Spacer(
                            Modifier.fillMaxWidth().windowInsetsBottomHeight(WindowInsets.navigationBars)
                                .background(Color.White)
                        )
                    }
                }
            },
            containerColor = Color.Transparent
        ) { pad ->
            Box(Modifier.padding(pad).fillMaxSize().testTag("$page"), contentAlignment = Alignment.TopStart) {
                // The top page picks the content; each screen receives push/pop lambdas on this
                // same stack rather than navigating itself.
                when (page) {
                    is Page.Chat -> { ChatRoom(
                        page.id, refreshTick, page.title, page.avatar, page.group, unread,
                        { stack.removeAt(stack.lastIndex) },
                        { stack.add(Page.Plans) },
                        { stack.add(Page.Notifications) },
                        { stack.add(Page.GroupInfo(page.id)) }
                    ) }
                    Page.Settings -> { SettingsScreen(
                        me, onLogout,
                        { stack.add(Page.Plans) },
                        { stack.add(Page.Support) },
                        { stack.removeAt(stack.lastIndex) },
                        { stack.add(Page.Notifications) },
                        noopAct, unread,
                        { stack.clear(); tab = 4 }
                    ) }
                    // After creation, the form is popped before the group chat is pushed, so back
                    // from the new chat skips the form.
                    Page.NewGroup -> { NewGroupScreen(
                        { id, name ->
                            stack.removeAt(stack.lastIndex)
                            stack.add(Page.Chat(id = id, title = name, avatar = "", group = true))
                        },
                        { stack.removeAt(stack.lastIndex) }
                    ) }
                    // Leaving the group also closes its chat page under the info page.
                    is Page.GroupInfo -> { GroupInfoScreen(page.id, { stack.removeAll { it == page || (it is Page.Chat && it.id == page.id) } }, inviteBase = "https://app.example") {
                        // Tapping a member in group info pushes that user's profile.
                        stack.add(Page.UserProfile(it))
                    } }
                    Page.Plans -> { PlansScreen(
                        me,
                        { stack.removeAt(stack.lastIndex) },
                        { stack.add(Page.Notifications) },
                        { stack.add(Page.Settings) },
                        unread
                    ) }
                    Page.Support -> { SupportScreen() }
                    Page.Admin -> { AdminScreen(
                        me,
                        { stack.removeAt(stack.lastIndex) },
                        { stack.add(Page.Notifications) },
                        { stack.add(Page.Settings) },
                        unread
                    ) }
                    Page.Reels -> {
                        // Remembered inside the Reels branch, so it is discarded whenever another
                        // page covers Reels; returning starts with no sheet open.
                        var sheetFor by remember { mutableStateOf<String?>(null) }
                        ReelsScreen(
                            { sheetFor = it },
                            { stack.add(Page.UserProfile(it)) },
                            { stack.removeAt(stack.lastIndex) },
                            { stack.add(Page.Notifications) },
                            { stack.add(Page.Settings) },
                            unread, reelsTick
                        )
                        sheetFor?.let { s ->
                            ModalBottomSheet(onDismissRequest = { sheetFor = null }) {
                                // The comments of reel s. Opening an author pushes the profile,
                                // which takes Reels out of composition and also dismisses this
                                // sheet; closing it bumps reelsTick for ReelsScreen.
                                ShellCommentsSheet(s, stack, reelsTickState)(this)
                            }
                        }
                    }
                    is Page.UserProfile -> { UserProfileScreen(
                        page.id, Sb.uid ?: "",
                        { stack.removeAt(stack.lastIndex) },
                        { id, _, name -> stack.add(Page.Chat(id = id, title = name, avatar = "", group = false)) },
                        { stack.add(Page.Reels) }
                    ) }
                    Page.Notifications -> { NotificationsScreen(
                        { id, name, avatar, group -> stack.add(Page.Chat(id = id, title = name, avatar = avatar, group = group)) },
                        { stack.removeAt(stack.lastIndex) },
                        noopAct,
                        { stack.add(Page.Settings) },
                        unread
                    ) }
                    // With an empty stack the tab decides; any index other than 0–3 shows the
                    // profile tab.
                    null -> when (tab) {
                        0 -> { ChatList(
                            { id, name, avatar -> stack.add(Page.Chat(id = id, title = name, avatar = avatar, group = false)) },
                            { stack.add(Page.NewGroup) },
                            { id, name -> stack.add(Page.Chat(id = id, title = name, avatar = "", group = true)) },
                            // The assistant row opens Nova (tab 1).
                            { tab = 1 }
                        ) }
                        1 -> { AiScreen() }
                        2 -> { HomeScreen(me, { stack.add(Page.Reels) }, { stack.add(Page.UserProfile(it)) }) }
                        3 -> LibraryScreen()
                        else -> { ProfileScreen(
                            me, onMe,
                            { stack.add(Page.Settings) },
                            { tab = 0 },
                            { stack.add(Page.Notifications) },
                            unread
                        ) }
                    }
                }
            }
        }
    }
}

/** Content blocks kept in ComposableSingletons.MainActivityKt: the loading spinner, the logo, the app. */
internal fun loadingSpinnerContent(): @Composable () -> Unit = { CircularProgressIndicator(color = Red) }
internal fun brandLogoContent(): @Composable () -> Unit = { BrandLogo(80) }
internal fun appContent(): @Composable () -> Unit = { App() }

/** An action that does nothing, for callbacks a page leaves unused. */
val noopAct: () -> Unit = {}

/** Colours the status bar behind the page; dark bars get light icons. */
@Composable
fun StatusBarTint(color: Color, dark: Boolean) {
    val view = LocalView.current
    SideEffect {
        val window = (view.context as? Activity)?.window ?: return@SideEffect
        window.statusBarColor = color.toArgb()
        WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !dark
    }
}

/** The bottom tab bar: one item per entry of TABS, the selected one marked. */
@Composable
fun ChosenNav(selected: Int, onSelect: (Int) -> Unit) {
    NavigationBar(containerColor = Color.White) {
        TABS.forEachIndexed { i, (label, icon) ->
            NavigationBarItem(
                selected = i == selected,
                onClick = { onSelect(i) },
                icon = { Icon(icon, contentDescription = null) },
                label = { Text(label, fontSize = 11.sp) },
                colors = NavigationBarItemDefaults.colors(selectedIconColor = Red, selectedTextColor = Red, indicatorColor = Red.copy(alpha = .12f)),
            )
        }
    }
}

// شاشة البوابة (حظر/صيانة): تسجيل خروج + توقيع التصميم
@Composable
fun GateScreen(title: String, body: String, onLogout: () -> Unit) {
    // Centred column with no scaffold or nav, so the user can only log out from here.
    Column(
        Modifier.fillMaxSize().systemBarsPadding().padding(28.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        BrandLogo(80)
        Spacer(Modifier.height(16.dp))
        Text(title, color = Red, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(body, modifier = Modifier.padding(top = 10.dp), textAlign = TextAlign.Center)
        Spacer(Modifier.height(20.dp))
        // Callers pass a lambda that signs out and clears loggedIn, which returns App to the auth
        // screen.
        OutlinedButton(onClick = onLogout) { Text("تسجيل الخروج") }
        Spacer(Modifier.height(24.dp))
        Text("تم تصميم التطبيق بواسطة Nova", fontSize = 11.sp)
    }
}
