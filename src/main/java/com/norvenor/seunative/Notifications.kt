/*
 * Shows a screen of notifications split into a last-24-hours group and an older group. On first
 * composition it asks for notification permission on API 33 and later, and it loads up to 60 of
 * the newest notification rows and the muted chat set; passing preview skips both. Rows pass the
 * kind filter and are then turned into NotifUi items. Tapping a row marks it read, opens its chat
 * when it refers to one, and reloads. All of this works through remembered Compose state: load
 * writes that state and the Column redraws from it.
 */
package com.norvenor.seunative

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import java.time.OffsetDateTime
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable
fun NotificationsScreen(
    openChat: (chatId: String, title: String, avatarUrl: String, group: Boolean) -> Unit,
    onBack: () -> Unit = {},
    onBell: () -> Unit = {},
    onGear: () -> Unit = {},
    bellBadge: Int = 0,
    preview: List<JSONObject>? = null,
) {
    // Preview rows are shown as given. In live use the list stays empty until load replaces it.
    var notifications by remember { mutableStateOf(preview ?: emptyList<JSONObject>()) }
    var mutedChats by remember { mutableStateOf(emptySet<String>()) }
    // The loading indicator shows until the first load ends, whether or not it succeeded. Preview
    // mode never loads.
    var loading by remember { mutableStateOf(preview == null) }
    var err by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The launcher exists only outside preview, so the null-safe launch below never prompts in
    // preview.
    val permissionLauncher = if (preview == null) {
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    } else {
        null
    }
    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices are never
    // prompted. The result callback is empty, so a denial changes nothing on this screen.
    LaunchedEffect(Unit) {
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncher?.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // The two loads fail independently. A failed notification load keeps the old list and sets the
    // error line. A failed mute load silently keeps the previous muted set.
    suspend fun load() {
        try {
            notifications = io { Sb.get("notifications", "select=*&order=created_at.desc&limit=60") }
            err = ""
        } catch (_: Exception) {
            err = "تعذر تحميل الإشعارات"
        }
        try {
            mutedChats = Mutes.load()
        } catch (_: Exception) {
        }
        // Cleared after both attempts, even when both threw, so the spinner never stays up.
        loading = false
    }
    LaunchedEffect(Unit) {
        if (preview != null) return@LaunchedEffect
        load()
    }

    fun kindLabel(kind: String) = when (kind) {
        "like" -> "إعجاب"
        "comment" -> "تعليق"
        "mention" -> "إشارة"
        "message" -> "رسالة"
        "premium" -> "بريميوم"
        else -> "إشعار"
    }
    // A row counts as unread only when read is explicitly false and GroupLogic.isMutedNotif is
    // false for its kind and ref. A missing read field counts as read.
    fun toUi(n: JSONObject): NotifUi = NotifUi(
        id = str(n, "id"),
        kind = str(n, "kind"),
        title = tr(kindLabel(str(n, "kind"))),
        subtitle = str(n, "text"),
        time = tr(timeAgo(str(n, "created_at"))),
        unread = !n.optBoolean("read", true) && !GroupLogic.isMutedNotif(str(n, "kind"), str(n, "ref"), mutedChats),
    )
    // One coroutine runs the steps in order: mark read, maybe open the chat, then reload. A failed
    // read update is ignored, so the tap still navigates.
    fun open(n: JSONObject) {
        scope.launch {
            if (!n.optBoolean("read", false)) {
                try { io { Sb.patch("notifications", "id=eq.${str(n, "id")}", JSONObject().put("read", true)) } } catch (_: Exception) {}
            }
            val kind = str(n, "kind")
            val ref = str(n, "ref")
            // Only message and mention rows with a ref navigate. The ref is matched against
            // chat_id in the chat_list rows.
            if ((kind == "message" || kind == "mention") && ref.isNotBlank()) {
                try {
                    val chat = io { Sb.rpcRows("chat_list") }
                        .firstOrNull { str(it, "chat_id") == ref }
                    // These defaults stay when no chat row matches or no profile row comes back. A
                    // group takes its title, and a direct chat takes the other member's name and
                    // avatar.
                    var title = "محادثة"; var avatar = ""
                    if (chat != null) {
                        val otherId = str(chat, "other_id")
                        if (str(chat, "kind") == "group") {
                            title = str(chat, "title").ifBlank { "مجموعة" }
                        } else if (otherId.isNotBlank()) {
                            io { Sb.get("profiles_public", "select=*&id=eq.$otherId") }.firstOrNull()?.let { p ->
                                title = str(p, "full_name").ifBlank { "طالب" }
                                avatar = str(p, "avatar_url")
                            }
                        }
                    }
                    openChat(ref, title, avatar, chat != null && str(chat, "kind") == "group")
                } catch (_: Exception) {
                    // Any exception during the lookup still opens the chat by ref, with the
                    // default title and no avatar.
                    openChat(ref, "محادثة", "", false)
                }
            }
            // تحديث
            load()
        }
    }

    // ─── تصنيف إلى اليوم / الأسبوع ───
    var filter by remember { mutableStateOf("") }
    // Recomputed on every recomposition as now minus 86,400,000 ms (24 hours). A row from 23 hours
    // ago counts as today, and one from 25 hours ago goes to the older group.
    val cutoff = System.currentTimeMillis() - 86_400_000L
    // created_at must parse as an ISO offset date-time. An unparsable timestamp puts the row in
    // the today group.
    fun isToday(n: JSONObject): Boolean = try { OffsetDateTime.parse(str(n, "created_at")).toInstant().toEpochMilli() >= cutoff } catch (_: Exception) { true }
    // An empty filter passes every row. The comment filter also admits mentions.
    fun passesFilter(n: JSONObject): Boolean {
        val kind = str(n,"kind")
        return when(filter) {
            "like" -> kind == "like"
            "comment" -> kind == "comment" || kind == "mention"
            "message" -> kind == "message"
            else -> true
        }
    }
    val filtered = notifications.filter { passesFilter(it) }
    // today and older partition the filtered rows, so each row appears in exactly one group.
    val today = filtered.filter { isToday(it) }
    val older = filtered.filter { !isToday(it) }

    Column(
        Modifier.fillMaxSize().background(NotifBg).verticalScroll(rememberScrollState())
    ) {
        NotifHeader(bellBadge = bellBadge, onBack = onBack, onBell = onBell, onGear = onGear)
        ErrorLine(err)
        NotifFilters(selected = filter, onSelect = { filter = it })
        if (loading) { Loading() }
        else if (filtered.isEmpty()) { Empty("لا توجد إشعارات") }
        else {
            if (today.isNotEmpty()) {
                // This checks every loaded notification, not only the visible today rows. The
                // action also needs today to be non-empty.
                val unread = notifications.any { !it.optBoolean("read", true) }
                NotifSectionHeader(
                    title = tr("اليوم"),
                    action = if (unread) tr("قراءة الكل") else null,
                    onAction = {
                        scope.launch {
                            try {
                                io {
                                    Sb.patch(
                                        "notifications",
                                        "read=eq.false",
                                        JSONObject().put("read", true),
                                    )
                                }
                                // Reloads only after the bulk update succeeds. On failure the list
                                // stays as it is and the error line is set.
                                load()
                            } catch (_: Exception) {
                                err = "تعذر التحديث"
                            }
                        }
                    },
                )
                // A click carries only the UI item, so its id is mapped back to the source row.
                // With duplicate ids, the first match wins.
                NotifGroup(today.map { toUi(it) }) { item ->
                    today.firstOrNull { str(it, "id") == item.id }?.let(::open)
                }
            }
            if (older.isNotEmpty()) {
                NotifSectionHeader(title = tr("هذا الأسبوع"))
                NotifGroup(older.map { toUi(it) }) { item ->
                    older.firstOrNull { str(it, "id") == item.id }?.let(::open)
                }
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}
