/*
 * Builds the group info screen for one chat and keeps all of its state in remembered values that
 * the section composables below read and write. When a preview is passed, its values fill the
 * state, and the loading effect, the message search and the photo picker do nothing. Otherwise an
 * effect keyed on the chat and a reload counter loads the members, group info and people first,
 * then four optional sections, each of which keeps its defaults if it fails. Two debounced effects
 * run the people search and the message search. Admin rights are worked out from the loaded
 * members and decide which sections are shown.
 */
package com.norvenor.seunative

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// The group info screen: it keeps the group's state, runs the loading and search effects, and lays out the info list.
@Composable
fun GroupInfoScreen(
    chatId: String,
    onLeft: () -> Unit,
    inviteBase: String = "",
    preview: GroupInfoPreview? = null,
    onOpenUser: (String) -> Unit = {},
) {
    // In preview the viewer's id comes from the preview instead of Sb.uid; admin checks and the
    // people search use this id.
    val meId = preview?.me ?: Sb.uid
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val members = remember { mutableStateOf(preview?.members ?: emptyList<GroupMember>()) }
    // Each preview row is read by position: index 0 becomes the map key and the first Person
    // argument, and indices 1 to 3 fill the rest.
    val people = remember { mutableStateOf(preview?.people?.associate { it[0] to Person(it[0], it[1], it[2], it[3]) } ?: emptyMap()) }
    val title = remember { mutableStateOf(preview?.title ?: "") }
    // Keeps the last loaded title apart from the editable one, so the header can compare an edit
    // with it or restore it.
    val origTitle = remember { mutableStateOf(preview?.title ?: "") }
    val creator = remember { mutableStateOf(preview?.creator) }
    val createdAt = remember { mutableStateOf(preview?.createdAt ?: "") }
    val mediaCount = remember { mutableIntStateOf(preview?.mediaCount ?: 0) }
    val media = remember { mutableStateOf(preview?.media ?: emptyList()) }
    val mediaOpen = remember { mutableStateOf(preview?.mediaOpen ?: false) }
    val muted = remember { mutableStateOf(preview?.muted ?: false) }
    val muteUntil = remember { mutableStateOf(preview?.muteUntil ?: "") }
    val muteDialog = remember { mutableStateOf(false) }
    val description = remember { mutableStateOf(preview?.description ?: "") }
    val descDialog = remember { mutableStateOf(false) }
    val descDraft = remember { mutableStateOf("") }
    val starred = remember { mutableStateOf(preview?.starred ?: emptyList()) }
    val starredOpen = remember { mutableStateOf(preview?.starredOpen ?: false) }
    val reportDialog = remember { mutableStateOf(false) }
    val photo = remember { mutableStateOf(preview?.photo ?: "") }
    val uploadingPhoto = remember { mutableStateOf(false) }
    val memberAdd = remember { mutableStateOf(preview?.memberAdd ?: true) }
    val memberEdit = remember { mutableStateOf(preview?.memberEdit ?: false) }
    val memberSearchOpen = remember { mutableStateOf(false) }
    val memberQ = remember { mutableStateOf("") }
    val searchOpen = remember { mutableStateOf(preview?.searchOpen ?: false) }
    val searchText = remember { mutableStateOf(preview?.searchText ?: "") }
    val searchResults = remember { mutableStateOf(preview?.searchResults ?: emptyList()) }
    val searchFailed = remember { mutableStateOf(false) }
    val loaded = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val code = remember { mutableStateOf<String?>(null) }
    val q = remember { mutableStateOf("") }
    val results = remember { mutableStateOf<List<Person>>(emptyList()) }
    // Reload counter: the sections get it and increase it after a change, which restarts the
    // loading effect below.
    val tick = remember { mutableStateOf(0) }
    // Restarts whenever the chat or the counter changes; a run still in progress is cancelled
    // first.
    LaunchedEffect(chatId, tick.value) {
        if (preview != null) return@LaunchedEffect
        try {
            // Members, info and people load one after another; if any of them throws, the outer
            // catch sets the error and loaded stays false.
            val m = io { gcMembersLoader(chatId) }
            val c = io { gcChatLoader(chatId) }
            val ids = m.map { it.userId }.filter { it.isNotBlank() }
            // Skips the people request when no member has a non-blank user id.
            val ps = if (ids.isEmpty()) emptyList<Person>() else io { gcProfilesLoader(ids) }
            members.value = m
            people.value = ps.associateBy { it.id }
            // With no info object, the creator, title, description, photo and permission flags
            // keep their current values.
            c?.let {
                creator.value = str(it, "created_by")
                createdAt.value = str(it, "created_at")
                origTitle.value = str(it, "title")
                title.value = origTitle.value
                description.value = str(it, "description")
                photo.value = str(it, "photo_url")
                // If the fields are missing, members may add people but may not edit the group
                // info.
                memberAdd.value = it.optBoolean("member_add", true)
                memberEdit.value = it.optBoolean("member_edit", false)
            }
            // The sections below are optional; a failure in one keeps its defaults.
            try {
                val rows = io { gcMediaCountLoader(chatId) }
                // The count is the number of returned rows, not a field read from the rows.
                mediaCount.intValue = rows.size
            } catch (e: Exception) {
            }
            try {
                val rows = io { gcMediaRecentLoader(chatId) }
                // Each media row becomes a four-item list in this fixed order: id, kind, path,
                // name.
                media.value = rows.map { listOf(str(it, "id"), str(it, "kind"), str(it, "media_path"), str(it, "media_name")) }
            } catch (e: Exception) {
            }
            try {
                val map = Mutes.loadMap()
                // The chat counts as muted whenever it has an entry in the map; a missing entry
                // leaves the until text empty.
                muted.value = map.containsKey(chatId)
                muteUntil.value = map[chatId] ?: ""
            } catch (e: Exception) {
            }
            try {
                val uid = Sb.uid ?: ""
                if (uid.isNotBlank()) {
                    // Starred messages load in two steps: first this user's rows with message ids,
                    // then the messages themselves. If no ids are found, the starred list is
                    // emptied.
                    val srows = io { gcStarredLoader(chatId, uid) }
                    val ids2 = srows.map { str(it, "message_id") }.filter { it.isNotBlank() }
                    if (ids2.isNotEmpty()) {
                        val data = io { gcMessagesByIdsLoader(ids2) }
                        starred.value = data.map { listOf(str(it, "id"), str(it, "sender"), str(it, "body"), str(it, "created_at")) }
                    } else starred.value = emptyList()
                }
            } catch (e: Exception) {
            }
            // Set only when the required fetches succeed; the optional sections cannot block it.
            loaded.value = true
        } catch (e: Exception) {
            // Any failure in the required fetches shows this single generic error; a run cut off
            // by a newer one leaves it to that run.
            if (e is CancellationException) throw e
            err.value = "غير مسموح أو تعذّر التنفيذ"
        }
    }
    // Each change of the text cancels the previous run during its delay, so only a pause of 250 ms
    // sends a request.
    LaunchedEffect(q.value) {
        val query = GroupLogic.searchQuery(q.value, meId)
        // A null query from GroupLogic clears the results straight away, with no delay and no
        // request.
        if (query == null) {
            results.value = emptyList()
            return@LaunchedEffect
        }
        delay(250)
        // A failed people search just shows no results; no error is set.
        results.value = try {
            io { gcProfilesByQuery(query) }
        } catch (e: Exception) {
            emptyList()
        }
    }
    // Works like the people search, but a failure also sets searchFailed, so the section can tell
    // an error apart from an empty result.
    LaunchedEffect(searchText.value) {
        if (preview != null) return@LaunchedEffect
        val query = GroupLogic.messageSearchQuery(chatId, searchText.value) ?: run {
            searchResults.value = emptyList()
            searchFailed.value = false
            return@LaunchedEffect
        }
        delay(250)
        try {
            val rows = io { gcMessagesByQuery(query) }
            searchResults.value = rows.map { listOf(str(it, "id"), str(it, "sender"), str(it, "body"), str(it, "created_at")) }
            searchFailed.value = false
        } catch (e: Exception) {
            searchResults.value = emptyList()
            searchFailed.value = true
        }
    }
    // Worked out again on every recomposition, so a change of role in the members list updates the
    // permissions at once.
    val iAmAdmin = GroupLogic.isAdmin(members.value, meId)
    val canEditInfo = iAmAdmin || memberEdit.value
    val canAdd = iAmAdmin || memberAdd.value
    // The launcher is registered only outside preview; after a pick it starts the upload in the
    // screen scope, and a cancelled pick gives a null uri and is ignored.
    val pickGroupPhoto = if (preview == null) {
        rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri != null) scope.launch { uploadGroupPhoto(ctx, uri, chatId, uploadingPhoto, err, photo, note) }
        }
    } else null
    val openGroupPhotoPicker: () -> Unit = if (preview != null) {
        {}
    } else {
        // Images only; the picker is opened through rememberMediaAccess.
        rememberMediaAccess { pickGroupPhoto?.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
    }
    val editName = remember { mutableStateOf(false) }
    val addOpen = remember { mutableStateOf(false) }
    val confirm = remember { mutableStateOf(false) }
    val gray = Color(0xFF6B7385)
    val danger = Color(0xFFB3261E)
    LazyColumn(modifier = Modifier.fillMaxSize().background(Color.White), contentPadding = PaddingValues(bottom = 30.dp)) {
        item { groupInfoHeader(canEditInfo, gray, openGroupPhotoPicker, photo, title, uploadingPhoto, editName, chatId, scope, err, tick, origTitle, members, creator, people, createdAt, description, descDraft, descDialog, note) }
        item { groupInfoAddButtons(canAdd, searchOpen, addOpen, scope, err, chatId, code, gray) }
        // The add search shows only while adding is allowed and the add panel is open.
        if (canAdd && addOpen.value) {
            item { groupInfoAddSearch(q) }
            // Hides people who are already members, so a result with the same id as a member is
            // not offered again.
            val list = results.value.filter { p -> members.value.none { it.userId == p.id } }
            // LazyColumn keys must be unique, so every id may appear only once in the list.
            items(list, key = { it.id }) { groupInfoAddPersonRow(it, chatId, scope, err, tick, q, gray) }
        }
        // The invite section appears once an invite code is set.
        if (canAdd && code.value != null) {
            item { with(GroupInviteCard(inviteBase, code, gray, ctx, note, scope, err, chatId, danger)) { Content() } }
        }
        item(content = InviteCardDivider)
        item { with(GroupMediaHeader(mediaOpen, gray, mediaCount)) { Content() } }
        if (mediaOpen.value) {
            item { groupInfoMediaList(gray, media) }
        }
        item(content = MediaSectionDivider)
        item { MuteRowContent(muteDialog, gray, muted, muteUntil, scope, chatId, note, err, danger)(this) }
        // Only admins see the member permission switches.
        if (iAmAdmin) {
            item(content = MemberSettingsDivider)
            item { groupInfoMemberSettings(gray, memberAdd, scope, chatId, memberEdit, err) }
        }
        if (searchOpen.value) {
            item { GroupInfoSearchContent(danger, gray, searchText, searchFailed, searchResults, people) }
        }
        item { GroupInfoStarredHeader(starredOpen, gray, starred) }
        if (starredOpen.value) {
            item { groupInfoStarredList(gray, starred, people, scope, err) }
        }
        item(content = MembersDivider)
        item { GroupInfoMemberRow(gray, members, memberSearchOpen, memberQ) }
        if (memberSearchOpen.value) {
            item { GroupInfoSearchField(memberQ, gray) }
        }
        // The filter uses the trimmed text and ignores case, matching the name or the username.
        // Members with no loaded Person match only when the text is blank. For example, "al"
        // matches the name "Salem".
        val query = memberQ.value.trim()
        val filtered = members.value.filter { m ->
            if (query.isBlank()) return@filter true
            val pp = people.value[m.userId]
            val name = pp?.name ?: ""
            val user = pp?.username ?: ""
            name.contains(query, ignoreCase = true) || user.contains(query, ignoreCase = true)
        }
        // Keyed by userId, so each member row keeps its state when the filter changes.
        itemsIndexed(filtered, key = { _, m -> m.userId }) { i, _ -> GroupMemberItemContent(filtered, iAmAdmin, meId ?: "", onOpenUser, people, creator, gray, chatId, scope, err, tick, danger)(this, i) }
        item(content = LeaveRowsDivider)
        item { GroupLeaveReportItem(confirm, danger, reportDialog, scope, chatId, note, err, onLeft)(this) }
    }
}
