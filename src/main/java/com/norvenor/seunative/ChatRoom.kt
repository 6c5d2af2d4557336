/*
 * The chat room (Page.Chat): a header with the peer or group (tap: the contact sheet of a direct
 * chat, group info of a group), plans and the bell; the messages with day pills, sender names in
 * groups, times, delivery ticks, stars, quoted replies and attachments (ChatItemContent); a
 * composer that sends text (as a reply after a swipe), a picked photo, video or file, or a voice
 * note held on the mic. chatRoomLoad is the one loader: messages, members and their profiles, the
 * peer, the block and the caller's stars; it marks the room read (last_read_at) and delivered
 * (mark_delivered). The room polls while it is open.
 */
package com.norvenor.seunative

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material.icons.outlined.InsertDriveFile
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import java.net.URLConnection
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Ink for header text, icons, the text of other people's bubbles and quote bars; the caller's own
 * bubbles switch to white instead.
 */
private val RoomInk = Color(0xFF111A2E)
/**
 * Secondary grey for the member count, the composer placeholder, the sending line, the empty-list
 * line and the day pills.
 */
private val RoomMuted = Color(0xFF8A91A0)

/** Reasons offered when reporting the other person of a direct chat. */
private val ReportReasons = listOf("إزعاج أو رسائل مزعجة", "محتوى غير لائق", "انتحال شخصية")

/**
 * Shows one chat. id selects the chat, and changing it or refreshTick restarts polling. group
 * picks group behaviour (member count, group info) over direct-chat behaviour (peer profile,
 * contact sheet, seals). unread feeds the bell badge. A non-null preview seeds the messages,
 * profiles, seals and member count, turns the loading row off and skips polling entirely, so the
 * room renders without any network call.
 */
@Composable
fun ChatRoom(
    id: String,
    refreshTick: Int,
    title: String,
    avatar: String,
    group: Boolean,
    unread: Int,
    onBack: () -> Unit,
    onPlans: () -> Unit,
    onBell: () -> Unit,
    onGroupInfo: () -> Unit,
    preview: ChatRoomPreview? = null,
) {
    // The caller's id, or "" when Sb.uid is null; it is written as the sender of pending messages
    // and used to split the members into others.
    val me = Sb.uid ?: ""
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Oldest first, as chatRoomLoad orders them; send() appends pending messages at the end so
    // they show as newest.
    val msgs = remember { mutableStateOf(preview?.msgs ?: emptyList()) }
    val members = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val senderProfiles = remember { mutableStateOf(preview?.senderProfiles ?: emptyMap()) }
    val peerProfile = remember { mutableStateOf<JSONObject?>(null) }
    val blockedPeer = remember { mutableStateOf(false) }
    val peerName = remember { mutableStateOf("") }
    val peerAvatar = remember { mutableStateOf("") }
    val peerVerified = remember { mutableStateOf(preview?.peerVerified ?: false) }
    val peerPremium = remember { mutableStateOf(preview?.peerPremium ?: false) }
    // Ids of the messages the caller starred; toggleStar updates it at once, and chatRoomLoad
    // overwrites it from starred_messages.
    val starredIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    // Signature of the last data chatRoomLoad applied; when a load produces the same signature it
    // leaves every state untouched, and setting this to "" forces the next load to apply.
    val lastSig = remember { mutableStateOf("") }
    // One error line shared by loading, sending, uploading and starring; chatRoomLoad clears only
    // its own load message when a later load succeeds.
    val err = remember { mutableStateOf("") }
    // True only until the first poll finishes; with a preview it starts false.
    val loading = remember { mutableStateOf(preview == null) }
    val t = remember { mutableStateOf("") }
    // The message being replied to; ChatItemContent sets it, and send() or the close icon clears
    // it.
    val replyTo = remember { mutableStateOf<JSONObject?>(null) }
    val showSender = remember { mutableStateOf<JSONObject?>(null) }
    // While true, the attach button is disabled and the sending line shows.
    val uploading = remember { mutableStateOf(false) }
    val contactOpen = remember { mutableStateOf(false) }
    val askReport = remember { mutableStateOf(false) }
    // Any non-blank text opens the result dialog at the bottom; block and report both report
    // through it.
    val actionMsg = remember { mutableStateOf("") }
    // "" shows the contact sheet's menu, "media" its photos and videos, "docs" its files.
    val listKind = remember { mutableStateOf("") }

    // Polls while the room is open; a send or an attachment reloads at once through chatRoomLoad.
    if (preview == null) LaunchedEffect(id, refreshTick) {
        // The loop runs until the effect is cancelled, which happens when the room leaves
        // composition or id or refreshTick changes; a new key starts a fresh loop with an
        // immediate load.
        while (true) {
            chatRoomLoad(group, id, me, starredIds, lastSig, err, msgs, members, senderProfiles, peerProfile, blockedPeer, peerName, peerAvatar, peerVerified, peerPremium)
            // Set after every pass, failed ones too, so a failed first load shows the error line
            // instead of a loading row forever.
            loading.value = false
            // Four seconds between the end of one load and the start of the next, so slow loads
            // stretch the interval rather than overlap.
            delay(4000)
        }
    }

    // GetContent hands back null when the user cancels the picker, and nothing happens then.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch {
            uploading.value = true; err.value = ""
            try {
                // Any failure in reading, uploading or inserting lands in the catch and shows the
                // file error.
                sendChatAttachment(ctx, uri, id, me)
                // Clearing the signature makes the following load write its states no matter what
                // it computes.
                lastSig.value = ""
                // Reloads right away so the sent attachment appears without waiting for the next
                // poll.
                chatRoomLoad(group, id, me, starredIds, lastSig, err, msgs, members, senderProfiles, peerProfile, blockedPeer, peerName, peerAvatar, peerVerified, peerPremium)
            } catch (e: Exception) { err.value = "تعذر إرسال الملف" }
            // Runs after both success and failure, since it follows the try/catch.
            uploading.value = false
        }
    }
    // The picker asks for any MIME type; sendChatAttachment decides later whether the pick is an
    // image, video or file.
    val pickFile = rememberMediaAccess { picker.launch("*/*") }

    // Shows the message at once as a pending row, clears the composer, then sends in the
    // background.
    fun send() {
        val v = t.value.trim()
        // Whitespace-only text is ignored, matching the composer, which only offers the send icon
        // for non-blank text.
        if (v.isBlank()) return
        val r = replyTo.value
        // The "pending-" prefix is what status() and toggleStar() check: a pending row always
        // shows one tick and cannot be starred.
        val pendingId = "pending-" + UUID.randomUUID()
        // created_at is an ISO offset timestamp, so messageDay and clockTime can parse it like a
        // stored message.
        val pending = JSONObject().put("id", pendingId).put("chat_id", id).put("sender", me).put("body", v).put("kind", "text")
            .put("created_at", OffsetDateTime.now().toString())
        // reply_to carries the quoted message's id, the same field stored messages use.
        if (r != null) pending.put("reply_to", r.str("id"))
        // Appending grows the list, which triggers the scroll to the newest item.
        msgs.value = msgs.value + pending
        // Cleared before any network call, so the user can type the next message while this one is
        // sending.
        t.value = ""; replyTo.value = null; err.value = ""
        scope.launch {
            // sendChatMessage gets the pending id and the composer state along with every state
            // chatRoomLoad fills.
            sendChatMessage(id, me, v, r, lastSig, group, starredIds, err, msgs, members, senderProfiles, peerProfile, blockedPeer, peerName, peerAvatar, peerVerified, peerPremium, pendingId, t)
        }
    }

    // A direct chat prefers the peer's loaded full name and falls back to the title it was opened
    // with; a group shows its title or "مجموعة".
    val name = if (group) title.ifBlank { "مجموعة" } else peerName.value.ifBlank { title }
    // Counts every member row, the caller included.
    val memberCount = if (preview != null) preview.memberCount else members.value.size
    val list = msgs.value
    // The other members; status() needs them for the ticks, and the contact sheet uses the first
    // one as a fallback peer id.
    val others = members.value.filter { it.str("user_id") != me }
    Column(Modifier.fillMaxSize()) {
        // Header: back, the peer or group (tap for its sheet or info), plans, the bell.
        Row(Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "back", tint = RoomInk) }
            Row(
                Modifier.weight(1f).clickable { if (group) onGroupInfo() else contactOpen.value = true }.testTag("chat_header"),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Avatar(if (group) avatar else peerAvatar.value.ifBlank { avatar }, name, 40)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f, fill = false)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(name, color = RoomInk, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false))
                        // Premium wins over verified: a premium peer gets the gold seal, a
                        // verified-only peer the red one, and groups get neither.
                        if (!group && peerPremium.value) { Spacer(Modifier.width(5.dp)); SealBadge(Gold, size = 18) }
                        else if (!group && peerVerified.value) { Spacer(Modifier.width(5.dp)); SealBadge(SealRed, size = 18) }
                    }
                    // The count line only appears once members have loaded, or the preview gives a
                    // positive count.
                    if (group && memberCount > 0) Text("$memberCount أعضاء", color = RoomMuted, fontSize = 12.sp)
                }
            }
            IconButton(onClick = onPlans) { Icon(Icons.Outlined.WorkspacePremium, "الاشتراكات", tint = RoomInk) }
            Box(Modifier.size(44.dp).clickable(onClick = onBell).testTag("chat_bell"), contentAlignment = Alignment.Center) {
                Icon(ThinIcons.bell, "notifications", tint = RoomInk, modifier = Modifier.size(24.dp))
                if (unread > 0) Box(Modifier.align(Alignment.TopEnd).padding(top = 5.dp, end = 5.dp).size(15.dp).clip(CircleShape).background(SealRed), contentAlignment = Alignment.Center) {
                    // Caps the badge text: 7 shows "7", 12 shows "9+".
                    Text(if (unread > 9) "9+" else "$unread", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        Box(Modifier.padding(horizontal = 16.dp)) { ErrorLine(err.value) }

        // Built once per composition and called for each index, so every row sees the same list
        // and states.
        val rowContent = ChatItemContent(list, me, group, senderProfiles, showSender, replyTo, others, starredIds, scope, id, err, msgs)
        val listState = rememberLazyListState()
        // Read on each composition, so the "today" and "yesterday" pills follow the device date.
        val today = LocalDate.now()
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = listState) {
            if (loading.value) item(content = ChatLoadingItem)
            // The day of the last dated message; rows whose created_at does not parse leave it
            // unchanged and never start a new day.
            var prev: LocalDate? = null
            list.forEachIndexed { i, m ->
                val day = messageDay(m)
                // A pill goes before the first message of each day, which relies on the
                // oldest-first order: days 3, 3, 4 give pills before the first and the third
                // message.
                if (day != null && day != prev) {
                    // The pill key is built from the date, separate from message keys.
                    if (day == today) item(key = "day-$day", content = TodayPillItem)
                    else item(key = "day-$day") { DayPill(if (day == today.minusDays(1)) tr("أمس") else "${day.dayOfMonth}/${day.monthValue}/${day.year}") }
                    // Recorded so that the following messages of the same day get no pill.
                    prev = day
                }
                // Messages keyed by id keep their rows across polls; a blank id falls back to "i"
                // plus its index.
                item(key = m.str("id").ifBlank { "i$i" }) { rowContent(this, i) }
            }
        }
        // The newest message stays in view.
        LaunchedEffect(list.size) { if (list.isNotEmpty()) listState.scrollToItem(listState.layoutInfo.totalItemsCount.coerceAtLeast(1) - 1) }

        // While a reply is pending, its quote sits above the composer with a close icon.
        replyTo.value?.let { r ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                // Quoted as "أنت" for the caller's own message, otherwise by the sender's profile
                // name.
                Box(Modifier.weight(1f)) { ReplyQuoteBar(replyName(r.str("sender"), senderProfiles.value, me), replySnippet(r), false) }
                IconButton(onClick = { replyTo.value = null }, content = CloseIcon)
            }
        }
        // Shown for attachments and voice notes alike, since both set uploading.
        if (uploading.value) Text("جارٍ الإرسال…", color = RoomMuted, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 16.dp))
        // Composer: attach, the text, then send (with text) or the voice recorder (without).
        Row(Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // Disabled while uploading, so a second pick cannot start before the first finishes.
            IconButton(onClick = pickFile, enabled = !uploading.value) { Icon(Icons.Outlined.AttachFile, "إرفاق", tint = RoomInk) }
            // Grows up to four lines, then scrolls inside the field.
            OutlinedTextField(
                t.value, { t.value = it },
                Modifier.weight(1f).testTag("chat_input"),
                placeholder = { Text("اكتب رسالة", color = RoomMuted) },
                maxLines = 4, shape = RoundedCornerShape(22.dp),
            )
            Spacer(Modifier.width(6.dp))
            // Any non-blank text swaps the voice recorder for the send icon; clearing the text
            // brings the recorder back.
            if (t.value.isNotBlank()) {
                IconButton(onClick = { send() }) { Icon(Icons.AutoMirrored.Filled.Send, "إرسال", tint = Red) }
            } else {
                // ChatRoomVoiceSender gets the scope, upload flag, error and every state
                // chatRoomLoad fills.
                VoiceRecordButton(ChatRoomVoiceSender(scope, id, uploading, err, me, group, starredIds, lastSig, msgs, members, senderProfiles, peerProfile, blockedPeer, peerName, peerAvatar, peerVerified, peerPremium))
            }
        }
    }

    // A group member's name tapped in the room.
    showSender.value?.let { p ->
        AlertDialog(
            onDismissRequest = { showSender.value = null },
            confirmButton = { TextButton(onClick = { showSender.value = null }, content = OkButtonLabel) },
            title = { Text(p.str("full_name").ifBlank { "طالب" }) },
            text = { Text("@" + p.str("username")) },
        )
    }

    // The contact sheet of a direct chat: its media and files, block, report.
    if (contactOpen.value) {
        // The loaded peer profile's id, else the first other member's user_id, else "".
        val peerId = peerProfile.value?.str("id") ?: others.firstOrNull()?.str("user_id").orEmpty()
        // Counts and lists come only from the messages currently loaded.
        val media = list.filter { it.str("kind") == "image" || it.str("kind") == "video" }
        val docs = list.filter { it.str("kind") == "file" }
        // Collects the counts, the block state and the four actions the menu buttons call.
        val actions = ContactActions(
            media.size, docs.size, blockedPeer.value,
            onMedia = { listKind.value = "media" },
            onDocs = { listKind.value = "docs" },
            onBlock = {
                contactOpen.value = false
                scope.launch {
                    // The state at tap time decides the action: not blocked blocks, blocked
                    // unblocks.
                    val was = blockedPeer.value
                    // Blocking goes through Sb.blockUser; unblocking deletes the row where the
                    // caller is blocker and the peer is blocked, and any exception there counts as
                    // failure.
                    val ok = if (!was) Sb.blockUser(peerId)
                    else try { io { Sb.delete("blocks", "blocker=eq.${enc(me)}&blocked=eq.${enc(peerId)}") }; true } catch (_: Exception) { false }
                    // The switch flips only on success; on failure blockedPeer keeps its value.
                    if (ok) blockedPeer.value = !was
                    // Three outcomes: the request failed, the peer was unblocked, or the peer was
                    // blocked.
                    actionMsg.value = if (!ok) "تعذر تنفيذ الطلب" else if (was) "تم إلغاء الحظر" else "تم حظر المستخدم"
                }
            },
            onReport = { contactOpen.value = false; askReport.value = true },
        )
        // Closing the sheet also resets listKind, so the next opening starts at the menu.
        AlertDialog(
            onDismissRequest = { contactOpen.value = false; ChatRoomClearListKind(listKind)() },
            confirmButton = { TextButton(onClick = { contactOpen.value = false; ChatRoomClearListKind(listKind)() }, content = OkButtonLabel) },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Avatar(peerAvatar.value.ifBlank { avatar }, name, 44)
                    Spacer(Modifier.width(10.dp))
                    Text(name, fontWeight = FontWeight.Bold)
                }
            },
            text = {
                Column {
                    // A chosen list replaces the menu and offers a back button that clears
                    // listKind.
                    if (listKind.value.isNotBlank()) {
                        TextButton(onClick = ChatRoomClearListKind(listKind)) { Text("رجوع") }
                        // Any non-blank listKind other than "media" shows the files.
                        val shown = if (listKind.value == "media") media else docs
                        if (shown.isEmpty()) Text("لا يوجد شيء بعد", color = RoomMuted)
                        // Each item uses ChatMedia with mine false, so it is drawn in the light
                        // style.
                        shown.forEach { m -> Box(Modifier.padding(vertical = 3.dp)) { ChatMedia(m, false) } }
                    } else {
                        TextButton(onClick = actions.onMedia) { Text("الوسائط (${actions.mediaCount})") }
                        TextButton(onClick = actions.onDocs) { Text("الملفات (${actions.docCount})") }
                        TextButton(onClick = actions.onBlock) { Text(if (actions.blocked) "إلغاء الحظر" else "حظر", color = Red) }
                        TextButton(onClick = actions.onReport) { Text("الإبلاغ", color = Red) }
                    }
                }
            },
        )
    }

    // Opened from the contact sheet's report button, which closes the sheet first.
    if (askReport.value) {
        // Same peer id fallback as the contact sheet.
        val peerId = peerProfile.value?.str("id") ?: others.firstOrNull()?.str("user_id").orEmpty()
        AlertDialog(
            onDismissRequest = { askReport.value = false },
            confirmButton = { TextButton(onClick = { askReport.value = false }) { Text("إلغاء") } },
            title = { Text("سبب البلاغ") },
            text = {
                Column {
                    // One button per reason; ChatRoomReportClick gets the caller, the peer, the
                    // chat, the reason and the states it closes and reports through.
                    ReportReasons.forEach { reason ->
                        TextButton(onClick = ChatRoomReportClick(scope, askReport, me, peerId, id, reason, actionMsg)) { ChatRoomReportLabel(reason)(this) }
                    }
                }
            },
        )
    }

    // Stays until dismissed; clearing the text closes it.
    if (actionMsg.value.isNotBlank()) {
        AlertDialog(
            onDismissRequest = { actionMsg.value = "" },
            confirmButton = { TextButton(onClick = { actionMsg.value = "" }, content = OkButtonLabel) },
            text = { Text(actionMsg.value) },
        )
    }
}

/**
 * Loads the room into its states: the messages (oldest first), the members and their public
 * profiles, for a direct chat the peer and whether the caller blocked them, and the caller's stars.
 * Unchanged data (the same signature as lastSig) leaves the states alone. The caller's
 * last_read_at becomes the newest message's time, and mark_delivered records delivery.
 */
internal suspend fun chatRoomLoad(group: Boolean, chatId: String, me: String, starredIds: MutableState<Set<String>>, lastSig: MutableState<String>, err: MutableState<String>, msgs: MutableState<List<JSONObject>>, members: MutableState<List<JSONObject>>, senderProfiles: MutableState<Map<String, JSONObject>>, peerProfile: MutableState<JSONObject?>, blockedPeer: MutableState<Boolean>, peerName: MutableState<String>, peerAvatar: MutableState<String>, peerVerified: MutableState<Boolean>, peerPremium: MutableState<Boolean>) {
    // An exception from any query or write below skips the rest, so only states already written
    // change and lastSig stays old.
    try {
        // The encoded chat id is reused in every filter below.
        val c = enc(chatId)
        // Deleted messages are excluded, ascending order makes the last row the newest, and at
        // most 500 rows come back.
        val rows = io { Sb.get("chat_messages", "select=*&chat_id=eq.$c&deleted_at=is.null&order=created_at.asc&limit=500") }
        val mem = io { Sb.get("chat_members", GroupLogic.membersQuery(c)) }
        // Only the message ids matter, collected into a set.
        val stars = io { Sb.get("starred_messages", GroupLogic.starredIdsQuery(c, enc(me))) }.map { it.str("message_id") }.toSet()
        // Moves the caller's read mark to the newest message's time on every load, even when
        // nothing changed; an empty chat skips it.
        rows.lastOrNull()?.let { last ->
            io { Sb.patch("chat_members", "chat_id=eq.$c&user_id=eq.${enc(me)}", JSONObject().put("last_read_at", last.str("created_at"))) }
        }
        // Runs on each load, so every poll while the room is open reports delivery.
        io(MarkDeliveredRpc)
        // Joins message ids, sorted star ids and each member's id with read and delivery times.
        // Messages a and b, star b and one member u1 give "a,b|[b]|u1" plus that member's times.
        // Members were read before the patch above, so the caller's new read mark only shows in
        // the next load's signature.
        val sig = rows.joinToString(",") { it.str("id") } + "|" + stars.sorted() + "|" +
            mem.joinToString(",") { it.str("user_id") + it.str("last_read_at") + it.str("delivered_at") }
        // Clears only the load error; errors from sending or starring stay.
        if (err.value == "تعذر تحميل المحادثة") err.value = ""
        // An unchanged signature returns before the profile and block queries, so an idle room
        // costs just the queries and writes above on each poll.
        if (sig == lastSig.value) return
        // Senders are included so messages from people no longer in the members list still get
        // names.
        val ids = (mem.map { it.str("user_id") } + rows.map { it.str("sender") }).filter { it.isNotBlank() }.distinct()
        val profiles = if (ids.isEmpty()) emptyMap() else io { Sb.get("profiles_public", GroupLogic.profilesQuery(ids.map { enc(it) })) }.associateBy { it.str("id") }
        if (!group) {
            // The first member who is not the caller, or "" when there is none.
            val other = mem.firstOrNull { it.str("user_id") != me }?.str("user_id").orEmpty()
            val p = profiles[other]
            peerProfile.value = p
            peerName.value = p?.str("full_name").orEmpty()
            peerAvatar.value = p?.str("avatar_url").orEmpty()
            // optBoolean gives false when the field is missing.
            peerVerified.value = p?.optBoolean("is_verified") ?: false
            peerPremium.value = p?.optBoolean("is_premium") ?: false
            // Only a non-blank peer is checked, and blocked means a blocks row from the caller to
            // that peer exists.
            blockedPeer.value = other.isNotBlank() &&
                io { Sb.get("blocks", "select=blocked&blocker=eq.${enc(me)}&blocked=eq.${enc(other)}") }.isNotEmpty()
        }
        // Written after the peer fields and the block query, so a failure in those leaves these
        // lists at their old values.
        senderProfiles.value = profiles
        members.value = mem
        starredIds.value = stars
        msgs.value = rows
        // Stored last, so a load that fails midway is retried in full on the next pass.
        lastSig.value = sig
    } catch (e: Exception) {
        err.value = "تعذر تحميل المحادثة"
    }
}

/** Uploads a picked file to chat-media and sends it as an image, video or file message. */
private suspend fun sendChatAttachment(ctx: Context, uri: Uri, chatId: String, me: String) {
    // Bytes, name and type all come from the content resolver of the picked uri.
    val cr = ctx.contentResolver
    // The whole file is read into memory before it is uploaded.
    val bytes = io { cr.openInputStream(uri)!!.use { it.readBytes() } }
    // Prefers the display name; a failed or empty query falls back to the uri's last path segment,
    // then to "file".
    val name = io {
        try { cr.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { if (it.moveToFirst()) it.getString(0) else null } }
        catch (_: Exception) { null }
    } ?: uri.lastPathSegment ?: "file"
    // Resolver type first, then a guess from the name, then the generic binary type.
    val mime = cr.getType(uri) ?: URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
    // Only image and video types get their own kinds; everything else, audio included, is sent as
    // "file".
    val kind = when {
        mime.startsWith("image/") -> "image"
        mime.startsWith("video/") -> "video"
        else -> "file"
    }
    // The last extension, kept to its letters and digits and its first five characters:
    // "Report.final.PDF" gives "PDF", "clip.webm123" gives "webm1", and "notes" gives "bin".
    val ext = name.substringAfterLast('.', "").filter { it.isLetterOrDigit() }.take(5).ifBlank { "bin" }
    // A random name under the chat's folder, so two uploads of the same file never collide.
    val path = "$chatId/${UUID.randomUUID()}.$ext"
    // The message row is only inserted after the upload returns.
    io(ChatRoomUploadMedia(path, bytes, mime))
    io {
        // The row stores the original name, type and byte size alongside the storage path.
        Sb.insert("chat_messages", JSONObject().put("chat_id", chatId).put("sender", me).put("kind", kind)
            .put("media_path", path).put("media_name", name).put("media_mime", mime).put("media_size", bytes.size))
    }
}

/** The message's day in the device zone, or null when created_at does not parse. */
private fun messageDay(m: JSONObject): LocalDate? =
    try { OffsetDateTime.parse(m.str("created_at")).atZoneSameInstant(ZoneId.systemDefault()).toLocalDate() } catch (_: Exception) { null }

/** A message's time of day in the device zone ("2:05 PM"); "" when it does not parse. */
fun clockTime(iso: String): String = try {
    // English twelve-hour clock in the device zone: a UTC time of 12:05 on a device at +2 shows
    // "2:05 PM".
    DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH).format(OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault()))
} catch (_: Exception) { "" }

/**
 * A message's state for the other members: "read" once every one of them has read up to it
 * (last_read_at), "delivered" once every one has fetched since it came (delivered_at), else "sent".
 */
internal fun status(others: List<JSONObject>, m: JSONObject): String {
    // The comparisons below compare timestamp strings, not parsed times.
    val at = m.str("created_at")
    // With no other members, or for a pending row, the answer is always "sent".
    if (others.isEmpty() || m.str("id").startsWith("pending-")) return "sent"
    // Every other member must have a read mark at or after the message; in a group one member who
    // has not read keeps it at delivered or sent.
    if (others.all { it.str("last_read_at").isNotBlank() && it.str("last_read_at") >= at }) return "read"
    // Same rule with delivered_at.
    if (others.all { it.str("delivered_at").isNotBlank() && it.str("delivered_at") >= at }) return "delivered"
    return "sent"
}

/** Stars or unstars the message for the caller (starred_messages). */
internal fun toggleStar(me: String, scope: CoroutineScope, starredIds: MutableState<Set<String>>, chatId: String, err: MutableState<String>, m: JSONObject) {
    // Stars are stored per message id.
    val mid = m.str("id")
    // Rows without an id and pending rows cannot be starred.
    if (mid.isBlank() || mid.startsWith("pending-")) return
    // The current set decides the direction: an unstarred message is starred, a starred one
    // unstarred.
    val on = mid !in starredIds.value
    scope.launch {
        try {
            io {
                // Inserting stores the caller, the chat and the message; unstarring deletes by
                // message and caller.
                if (on) Sb.insert("starred_messages", JSONObject().put("user_id", me).put("chat_id", chatId).put("message_id", mid))
                else Sb.delete("starred_messages", GroupLogic.starredDeleteQuery(enc(mid), enc(me)))
            }
            // The set changes only after the request succeeds, so a failure leaves the star as it
            // was.
            starredIds.value = if (on) starredIds.value + mid else starredIds.value - mid
        } catch (e: Exception) {
            // Shares the room's error line.
            err.value = "تعذر تحديث النجمة"
        }
    }
}

/** The quoted sender's name: "أنت" for oneself, else the profile's name or "طالب". */
internal fun replyName(senderId: String, profiles: Map<String, JSONObject>, me: String): String =
    if (senderId.isNotBlank() && senderId == me) tr("أنت") else profiles[senderId]?.str("full_name")?.ifBlank { null } ?: tr("طالب")

/** A line of the quoted message: its text, or what it carries, or that it is gone. */
internal fun replySnippet(orig: JSONObject?): String = when {
    // Null means the quoted message could not be found.
    orig == null -> tr("رسالة غير متاحة")
    // Text wins over any attachment and is cut to its first 90 characters.
    orig.str("body").isNotBlank() -> orig.str("body").take(90)
    orig.str("kind") == "audio" -> tr("🎤 رسالة صوتية")
    // Video and file fall through to the attachment's name.
    orig.str("kind") == "image" -> tr("📷 صورة")
    else -> "📎 " + orig.str("media_name").ifBlank { tr("مرفق") }
}

/** A bubble side by side with its footer: star, time and (own messages) the delivery mark. */
@Composable
internal fun ChatBubble(mine: Boolean, time: String, status: String, starred: Boolean, onStar: () -> Unit, content: @Composable ColumnScope.(Color) -> Unit) {
    // Passed to the content so its text matches the bubble: white on own messages, ink on others.
    val textColor = if (mine) Color.White else RoomInk
    // Own messages align to the end, others to the start.
    Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 3.dp), horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start) {
        // The smaller bottom corner points toward the sender's side: bottom end for own messages,
        // bottom start for others.
        Column(
            Modifier.widthIn(max = 290.dp)
                .clip(RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp, bottomStart = if (mine) 18.dp else 4.dp, bottomEnd = if (mine) 4.dp else 18.dp))
                .background(if (mine) Color(0xFF9F2436) else Color.White)
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            content(textColor)
            Row(Modifier.padding(top = 3.dp), verticalAlignment = Alignment.CenterVertically) {
                // Tapping the star calls onStar; gold when starred, faint ink when not.
                Icon(
                    if (starred) Icons.Filled.Star else Icons.Outlined.StarOutline,
                    if (starred) tr("إلغاء التمييز") else tr("تمييز بنجمة"),
                    tint = if (starred) Gold else textColor.copy(alpha = 0.45f),
                    modifier = Modifier.size(16.dp).clickable(onClick = onStar),
                )
                // A time that does not parse comes in blank and is skipped with its spacer.
                if (time.isNotBlank()) { Spacer(Modifier.width(5.dp)); Text(time, color = textColor.copy(alpha = 0.7f), fontSize = 10.5.sp) }
                // Ticks only on the caller's own messages.
                if (mine) {
                    Spacer(Modifier.width(4.dp))
                    // One tick sent, two delivered, two blue read.
                    Text(if (status == "sent") "✓" else "✓✓", color = if (status == "read") Color(0xFF7FD3FF) else textColor.copy(alpha = 0.7f), fontSize = 10.5.sp)
                }
            }
        }
    }
}

/** The quote of the replied-to message at the top of a bubble or above the composer. */
@Composable
internal fun ReplyQuoteBar(name: String, snippet: String, mine: Boolean) {
    // The bar follows its host: white on own bubbles, ink elsewhere.
    val ink = if (mine) Color.White else RoomInk
    Row(
        Modifier.padding(bottom = 4.dp).clip(RoundedCornerShape(8.dp)).background(if (mine) Color.White.copy(alpha = 0.16f) else Color(0xFFEDF0F9)),
    ) {
        // The accent stripe on the leading edge.
        Box(Modifier.width(3.dp).height(38.dp).background(if (mine) Color.White else Red))
        Column(Modifier.padding(horizontal = 8.dp, vertical = 3.dp)) {
            Text(name, color = ink, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            // One line, ellipsised.
            Text(snippet, color = ink.copy(alpha = 0.75f), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** Follows a horizontal drag; released past 150 px either way it replies to the message. */
@Composable
internal fun SwipeReplyBox(onReply: () -> Unit, content: @Composable () -> Unit) {
    // Raw drag distance in pixels, summed by the drag handlers.
    val raw = remember { mutableStateOf(0f) }
    val dragging = remember { mutableStateOf(false) }
    // pointerInput(Unit) is never restarted, so this keeps its handler calling the latest onReply.
    val reply by rememberUpdatedState(onReply)
    // The content moves at 0.4 of the drag, so a 150 px drag shifts it by 60 px.
    Box(
        Modifier.fillMaxWidth()
            .offset { IntOffset((raw.value * 0.4f).roundToInt(), 0) }
            .pointerInput(Unit) {
                // Compose's order is start, end, cancel, then each horizontal move: a release goes
                // to SwipeReleaseReply, a cancel to SwipeReset.
                detectHorizontalDragGestures(SwipeDragStart(dragging), SwipeReleaseReply(raw, { reply() }, dragging), SwipeReset(dragging, raw), SwipeDragDelta(raw))
            },
    ) { content() }
}

/** A message's attachment: a voice note, a photo (tap: full view) or a video or file (tap: opens its link). */
@Composable
internal fun ChatMedia(m: JSONObject, mine: Boolean) {
    // The storage path the attachment was uploaded to.
    val path = m.str("media_path")
    val kind = m.str("kind")
    // Reset whenever the path changes, so a reused row never shows another message's link.
    val url = remember(path) { mutableStateOf("") }
    val open = remember { mutableStateOf(false) }
    val ctx = LocalContext.current
    // ChatMediaUrl turns the path into a link; a failure leaves url blank, so a photo stays an
    // empty tile and a file tap does nothing.
    LaunchedEffect(path) { try { url.value = io(ChatMediaUrl(path)) } catch (_: Exception) { } }
    val label = m.str("media_name").ifBlank { tr("مرفق") }
    // Audio, image, and everything else (video and file) each get their own display.
    when (kind) {
        "audio" -> if (url.value.isNotBlank()) VoiceBubble(url.value, m.optLong("duration_ms"), mine)
            else Text(voiceTime(m.optLong("duration_ms")), color = if (mine) Color.White else RoomInk, fontSize = 12.sp)
        "image" -> AsyncImage(
            model = url.value.ifBlank { null }, contentDescription = label, contentScale = ContentScale.Crop,
            modifier = Modifier.size(200.dp).clip(RoundedCornerShape(12.dp)).background(Color(0xFFDDE2EC)).clickable { open.value = true },
        )
        else -> Row(
            Modifier.clip(RoundedCornerShape(10.dp)).clickable {
                // Hands the link to any app that views it; with no such app or a bad link the
                // exception is caught and nothing opens.
                if (url.value.isNotBlank()) try { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url.value))) } catch (_: Exception) { }
            }.padding(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Video and file differ only in their icon.
            Icon(if (kind == "video") Icons.Outlined.Videocam else Icons.Outlined.InsertDriveFile, null, tint = if (mine) Color.White else RoomInk)
            Spacer(Modifier.width(6.dp))
            Text(label, color = if (mine) Color.White else RoomInk, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
    // Only a photo tap sets open, so the viewer shows images only.
    if (open.value) Dialog(onDismissRequest = ChatMediaDismiss(open)) {
        Box(Modifier.fillMaxWidth().background(Color.Black).testTag("chat_viewer")) {
            // Fit shows the whole photo, unlike the cropped square tile.
            AsyncImage(model = url.value, contentDescription = label, contentScale = ContentScale.Fit, modifier = Modifier.fillMaxWidth().height(420.dp))
            // The close icon and a tap outside dismiss through the same handler.
            IconButton(onClick = ChatMediaDismiss(open), modifier = Modifier.align(Alignment.TopEnd), content = CloseIcon)
        }
    }
}

/** The day over a run of messages: "اليوم", "أمس" or the date. */
@Composable
internal fun DayPill(label: String) {
    // Centred across the full width over its run of messages.
    Box(Modifier.fillMaxWidth().padding(vertical = 6.dp), contentAlignment = Alignment.Center) {
        Text(label, color = RoomMuted, fontSize = 12.sp, fontWeight = FontWeight.Medium,
            modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(Color.White).padding(horizontal = 10.dp, vertical = 3.dp))
    }
}
