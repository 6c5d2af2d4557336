/*
 * The group info sections that GroupInfoScreen calls: the header (photo, title,
 * description and their editors), the action buttons (add, invite link, message search), the add
 * search and its person rows, the divider, the member permission switches and the starred list;
 * the screen's RPC runner, the invite request and leaving; and the small dialog and button parts
 * the mute row, the invite card, the message search and the leave/report rows take.
 */
package com.norvenor.seunative

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Photo (tap to change when allowed), title with its editor, member count, creator and date, description. */
@Composable
internal fun groupInfoHeader(
    canEditInfo: Boolean, gray: Color, openPicker: () -> Unit, photo: MutableState<String>, title: MutableState<String>,
    uploadingPhoto: MutableState<Boolean>, editName: MutableState<Boolean>, chatId: String, scope: CoroutineScope,
    err: MutableState<String>, tick: MutableState<Int>, origTitle: MutableState<String>, members: MutableState<List<GroupMember>>,
    creator: MutableState<String?>, people: MutableState<Map<String, Person>>, createdAt: MutableState<String>,
    description: MutableState<String>, descDraft: MutableState<String>, descDialog: MutableState<Boolean>, note: MutableState<String>,
) {
    // Lays out the header top to bottom: photo, title (editor or display), member count, creator
    // line, description row, the description dialog while open, then the error and note lines.
    Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The click is enabled only for canEditInfo, so other members can tap the photo without
        // anything happening; the handler is built from openPicker and the uploadingPhoto state.
        Box(Modifier.clickable(enabled = canEditInfo, onClick = gcOpenPhotoPickerIfIdle(openPicker, uploadingPhoto)).testTag("group_photo"), contentAlignment = Alignment.Center) {
            // A blank photo URL is turned into null so Avatar gets no image, and the title is
            // passed as the name at size 96.
            Avatar(photo.value.ifBlank { null }, title.value, 96)
            // Drawn in the same centred Box, the spinner sits over the avatar for as long as
            // uploadingPhoto stays true.
            if (uploadingPhoto.value) CircularProgressIndicator(Modifier.size(40.dp), color = Red)
        }
        Spacer(Modifier.height(10.dp))
        // editName picks the row: true shows the text field with save and cancel, false shows the
        // title text with an optional edit icon.
        if (editName.value) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(title.value, gcTitleTruncatedSetter(title), Modifier.weight(1f).testTag("group_title"), singleLine = true)
                // Save is enabled only for a non-blank title that differs from origTitle: with
                // origTitle "Team", a title of "Team" or "  " keeps it disabled, while "Team A"
                // enables it. The rename action gets groupInfoCall as a function reference.
                TextButton(
                    onClick = gcRenameAction(chatId, title, scope, err, tick, editName, ::groupInfoCall),
                    enabled = title.value.isNotBlank() && title.value != origTitle.value,
                    content = RenameSaveLabel
                )
                // Cancel restores title from origTitle before closing the editor; without that
                // step the unsaved text would stay in title and be shown by the display row.
                IconButton(onClick = { title.value = origTitle.value; editName.value = false }) { Icon(Icons.Outlined.Close, tr("إلغاء"), tint = gray) }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title.value, color = Navy, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // The edit icon is added only for canEditInfo; gcEditIcon returns a composable,
                // which the trailing () invokes here.
                if (canEditInfo) IconButton(onClick = gcEnableNameEdit(editName)) { gcEditIcon(gray)() }
            }
        }
        // The count is the size of the members list, so with 5 entries this reads "مجموعة · 5"
        // followed by the translated word; only that word goes through tr.
        Text("مجموعة · ${members.value.size} ${tr("أعضاء")}", color = gray, fontSize = 13.sp)
        // by ends up empty when there is no creator id, the id is not in people, or that person
        // has no name.
        val by = creator.value?.let { people.value[it]?.name }.orEmpty()
        val date = GroupLogic.createdDate(createdAt.value)
        // The line appears when either part is non-blank; trim only removes spaces at the ends, so
        // a blank date drops the trailing space, while a blank by leaves two spaces between the
        // label and the date.
        if (by.isNotBlank() || date.isNotBlank()) Text("${tr("أنشأها")} $by $date".trim(), color = gray, fontSize = 12.sp)
        Spacer(Modifier.height(8.dp))
        // Editors always see the row, so they can add a description; others see it only when a
        // description exists.
        if (canEditInfo || description.value.isNotBlank()) {
            // Which click helper is used depends on whether the description was blank when this
            // was composed; the click is enabled only for editors.
            Row(
                Modifier.fillMaxWidth().clickable(
                    enabled = canEditInfo,
                    onClick = if (description.value.isBlank()) gcClearDescDraft(descDraft, descDialog)
                    else gcSetDescDraftFromDescription(description, descDraft, descDialog)
                ).padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // When blank, the row shows a gray placeholder; otherwise it shows the description
                // in Navy.
                Text(description.value.ifBlank { "أضف وصفاً للمجموعة" }, Modifier.weight(1f), color = if (description.value.isBlank()) gray else Navy, fontSize = 14.sp)
                if (canEditInfo) gcEditDescIcon(gray)()
            }
        }
        // The dialog is composed only while descDialog is true; its buttons and field are rebuilt
        // each composition from objects that share the caller's states.
        if (descDialog.value) {
            AlertDialog(
                onDismissRequest = gcCloseDescDialog(descDialog),
                confirmButton = { SaveDescriptionButton(scope, descDialog, chatId, descDraft, description, err).invoke() },
                dismissButton = { CloseDescDialogButton(descDialog).invoke() },
                title = DescDialogTitle,
                text = { DescDraftField(descDraft).invoke() }
            )
        }
        // err is shared with the rename, description and other actions, so whichever wrote it last
        // is the error shown here.
        ErrorLine(err.value)
        // The note is shown only when non-blank.
        if (note.value.isNotBlank()) Text(note.value, color = gray, fontSize = 13.sp)
    }
}

/**
 * One action button: a red icon over a gray label, where the padding sits inside the clickable
 * area, so the whole 8 dp margin responds to taps.
 */
@Composable
private fun GroupInfoAction(icon: ImageVector, label: String, gray: Color, onClick: () -> Unit) {
    Column(Modifier.clickable(onClick = onClick).padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, null, Modifier.size(24.dp), tint = Red)
        Text(label, color = gray, fontSize = 12.sp)
    }
}

/** Add members and the invite link (when adding is allowed), and the message search. */
@Composable
internal fun groupInfoAddButtons(
    canAdd: Boolean, searchOpen: MutableState<Boolean>, addOpen: MutableState<Boolean>, scope: CoroutineScope,
    err: MutableState<String>, chatId: String, code: MutableState<String?>, gray: Color,
) {
    // SpaceEvenly spreads however many actions are present: three when canAdd, otherwise just the
    // message search.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
        // Each tap flips addOpen, so the same button opens and closes the add search.
        if (canAdd) GroupInfoAction(Icons.Outlined.PersonAdd, "إضافة أعضاء", gray) { addOpen.value = !addOpen.value }
        // The invite action receives the scope, err, chatId and code states that the invite card
        // later reads.
        if (canAdd) GroupInfoAction(Icons.Outlined.Link, "رابط الدعوة", gray, MakeInviteAction(scope, err, chatId, code))
        // Like the add button, this flips searchOpen on each tap.
        GroupInfoAction(Icons.Outlined.Search, "بحث في الرسائل", gray) { searchOpen.value = !searchOpen.value }
    }
}

/**
 * The field writes every keystroke straight into q, which the caller owns; a successful add in
 * groupInfoAddPersonRow clears it.
 */
@Composable
internal fun groupInfoAddSearch(q: MutableState<String>) {
    OutlinedTextField(
        q.value, { q.value = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).testTag("group_add_search"),
        placeholder = AddMemberSearchPlaceholder, singleLine = true
    )
}

/** A search hit; tapping it adds the person to the group and reloads. */
@Composable
internal fun groupInfoAddPersonRow(
    p: Person, chatId: String, scope: CoroutineScope, err: MutableState<String>, tick: MutableState<Int>,
    q: MutableState<String>, gray: Color,
) {
    // The whole row is the tap target; the trailing icon is only a visual cue.
    Row(
        Modifier.fillMaxWidth().clickable {
            // q is cleared and tick raised only after io returns, so a failed add keeps the search
            // text and shows ERR_ACTION instead.
            scope.launch {
                try {
                    io { Sb.addGroupMember(chatId, p.id) }
                    q.value = ""
                    tick.value++
                } catch (e: Exception) {
                    err.value = GroupLogic.ERR_ACTION
                }
            }
        }.padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Avatar(p.avatarUrl, p.name, 40)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(p.name, color = Navy, fontSize = 15.sp)
            // The @username line is added only when the username is non-blank.
            if (p.username.isNotBlank()) Text("@${p.username}", color = gray, fontSize = 12.sp)
        }
        Icon(Icons.Outlined.PersonAdd, tr("إضافة"), tint = gray)
    }
}

@Composable
internal fun groupInfoDivider() {
    // Padding comes before height and background, so the divider takes 12.5 dp of space but paints
    // only the 0.5 dp strip in black at alpha 0x14.
    Box(Modifier.fillMaxWidth().padding(vertical = 6.dp).height(0.5.dp).background(Color(0x14000000)))
}

/** Admins only: whether members may add people and edit the group info. */
@Composable
internal fun groupInfoMemberSettings(
    gray: Color, memberAdd: MutableState<Boolean>, scope: CoroutineScope, chatId: String,
    memberEdit: MutableState<Boolean>, err: MutableState<String>,
) {
    // Two switches, one per permission; both handlers receive both states plus err.
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Text("صلاحيات الأعضاء", color = gray, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("يمكن للأعضاء إضافة أعضاء", Modifier.weight(1f), color = Navy, fontSize = 15.sp)
            // The add-permission switch hands its change to a MemberAddChanged object built with
            // the scope and states.
            Switch(memberAdd.value, MemberAddChanged(scope, memberAdd, chatId, memberEdit, err), Modifier.testTag("perm_add"))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("يمكن للأعضاء تعديل معلومات المجموعة", Modifier.weight(1f), color = Navy, fontSize = 15.sp)
            // The edit switch sets memberEdit at once, before MemberEditChange is launched with
            // the new value v.
            Switch(memberEdit.value, { v ->
                memberEdit.value = v
                scope.launch { MemberEditChange(v, chatId, memberAdd, memberEdit, err).run() }
            }, Modifier.testTag("perm_edit"))
        }
    }
}

/** The caller's starred messages here, newest first; the star takes one off the list. */
@Composable
internal fun groupInfoStarredList(
    gray: Color, starred: MutableState<List<List<String>>>, people: MutableState<Map<String, Person>>,
    scope: CoroutineScope, err: MutableState<String>,
) {
    // For an empty list only this message shows, and the forEach below draws nothing.
    if (starred.value.isEmpty()) Text("لا توجد رسائل مميزة", Modifier.padding(horizontal = 16.dp, vertical = 6.dp), color = gray, fontSize = 13.sp)
    // Each row is a list of strings: row[1] is a key into people, row[2] the text shown, row[3]
    // the value given to chatTime; a row with fewer than four entries throws here.
    starred.value.forEach { row ->
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // If the person is not in people, the name line is empty.
                Text(people.value[row[1]]?.name ?: "", color = Navy, fontSize = 13.5.sp, fontWeight = FontWeight.Medium)
                Text(row[2], color = gray, fontSize = 13.sp, maxLines = 2)
                Text(chatTime(row[3]), color = gray, fontSize = 11.5.sp)
            }
            IconButton(onClick = {
                scope.launch {
                    try {
                        // The server delete uses the message id taken from the row and the current
                        // user's id.
                        io { Sb.delete("starred_messages", GroupLogic.starredDeleteQuery(StarredRowMessageId(row), Sb.uid ?: "")) }
                        // The row is removed locally only after the delete succeeds; list minus a
                        // collection drops every equal element, so identical duplicate rows would
                        // all go at once, and assigning a new list is what triggers recomposition.
                        starred.value = starred.value - listOf(row)
                    } catch (e: Exception) {
                        err.value = GroupLogic.ERR_ACTION
                    }
                }
            }, content = UnstarIcon)
        }
    }
}

/** Runs a group RPC for the screen; success reloads it, a refusal shows the generic error. */
internal fun groupInfoCall(scope: CoroutineScope, err: MutableState<String>, tick: MutableState<Int>, fn: String, args: JSONObject) {
    // Clearing err before launching hides an earlier error as soon as the new call starts.
    err.value = ""
    scope.launch {
        try {
            // The tick is raised only when the RPC returns without throwing, so a failure leaves
            // the screen as it is apart from the error.
            io(GroupRpcCall(fn, args))
            tick.value++
        } catch (e: Exception) {
            err.value = GroupLogic.ERR_ACTION
        }
    }
}

/** Gets the group's invite code, or a new one when [reset]. */
internal fun groupInfoMakeInvite(scope: CoroutineScope, err: MutableState<String>, chatId: String, code: MutableState<String?>, reset: Boolean) {
    // On success code takes the returned value; on failure code keeps its old value, and err is
    // not cleared first, unlike in groupInfoCall.
    scope.launch {
        try {
            code.value = io(GroupInviteCall(chatId, reset))
        } catch (e: Exception) {
            err.value = GroupLogic.ERR_INVITE
        }
    }
}

/**
 * onLeft runs only after the leave request succeeds; otherwise error gets ERR_ACTION and the
 * caller stays on the screen.
 */
suspend fun leaveGroup(onLeft: () -> Unit, chatId: String, error: MutableState<String>) {
    try {
        io { Sb.leaveGroup(chatId) }
        onLeft()
    } catch (e: Exception) {
        error.value = GroupLogic.ERR_ACTION
    }
}

// ---- invite card ----

internal fun InviteCopyClick(ctx: Context, link: String, note: MutableState<String>): () -> Unit = {
    (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("invite", link))
    note.value = GroupLogic.MSG_COPIED
}

/** A new code replaces the old one, so the old link stops working. */
internal fun InviteResetClick(scope: CoroutineScope, err: MutableState<String>, chatId: String, code: MutableState<String?>): () -> Unit =
    { groupInfoMakeInvite(scope, err, chatId, code, true) }

/**
 * Setting code to null after a successful revoke matters because GroupInviteCard reads code.value
 * with !!, so the caller must stop showing the card once code is null.
 */
internal fun InviteRevokeClick(scope: CoroutineScope, chatId: String, code: MutableState<String?>, err: MutableState<String>): () -> Unit = {
    scope.launch {
        try {
            io { Sb.revokeInvite(chatId) }
            code.value = null
        } catch (e: Exception) {
            err.value = GroupLogic.ERR_ACTION
        }
    }
}

/**
 * Unlike the fixed copy and reset labels, this label is built per call so it can use the danger
 * colour.
 */
internal fun InviteRevokeLabel(danger: Color): @Composable RowScope.() -> Unit = { Text("حذف الرابط", color = danger) }

// ---- mute dialog ----

internal fun MuteDialogConfirmButton(muteDialog: MutableState<Boolean>): @Composable () -> Unit = { MuteDialogCancelButton(muteDialog).invoke() }

/** The three lengths (8 hours, a week, always) and, while muted, unmuting. */
internal fun MuteDialogBody(
    scope: CoroutineScope, muteDialog: MutableState<Boolean>, chatId: String, muted: MutableState<Boolean>,
    muteUntil: MutableState<String>, note: MutableState<String>, err: MutableState<String>, danger: Color,
): @Composable () -> Unit = {
    Column {
        // The index i (0 for 8 hours, 1 for a week, 2 for always) is what MuteCoroutine receives;
        // the dialog is closed before the coroutine starts.
        listOf("8 ساعات", "أسبوع", "دائماً").forEachIndexed { i, label ->
            TextButton(onClick = {
                muteDialog.value = false
                scope.launch { MuteCoroutine(chatId, i, muted, muteUntil, note, err).invoke() }
            }) { Text(label) }
        }
        // Unmuting is offered only while muted is true.
        if (muted.value) TextButton(onClick = {
            muteDialog.value = false
            scope.launch {
                // Mutes.unmute reports success as a Boolean, so this branch checks the result
                // rather than catching an exception.
                if (Mutes.unmute(chatId)) {
                    muted.value = false
                    muteUntil.value = ""
                    note.value = "تم إلغاء كتم الإشعارات"
                } else err.value = GroupLogic.ERR_ACTION
            }
        }) { Text("إلغاء الكتم", color = danger) }
    }
}

// ---- message search ----

internal fun SearchTextChangeHandler(searchText: MutableState<String>): (String) -> Unit = { searchText.value = it }

/**
 * The icon has no content description, so accessibility services skip it.
 */
internal fun SearchFieldLeadingIcon(gray: Color): @Composable () -> Unit = { Icon(Icons.Outlined.Search, null, tint = gray) }

// ---- leave and report ----

private val GroupReportReasons = listOf("محتوى غير لائق", "إزعاج أو رسائل مزعجة", "انتحال أو احتيال")

/**
 * The report dialog's only button is a cancel placed in the confirm slot; the reason buttons
 * themselves send the report.
 */
internal fun ReportDialogButton(showReport: MutableState<Boolean>): @Composable () -> Unit = {
    TextButton(onClick = { showReport.value = false }, content = ReportDialogCancelLabel)
}

/**
 * Returns the same fixed lambda on every call.
 */
internal fun reportDialogTitle(): @Composable () -> Unit = ReportDialogTitleText

/** The reasons; tapping one sends the report and says so in [reportNote]. */
internal fun ReportDialogContent(
    scope: CoroutineScope, showReport: MutableState<Boolean>, chatId: String, reportNote: MutableState<String>, error: MutableState<String>,
): @Composable () -> Unit = {
    Column {
        // Each reason becomes its own button, and a tap closes the dialog before the insert
        // starts.
        GroupReportReasons.forEach { reason ->
            TextButton(onClick = {
                showReport.value = false
                scope.launch {
                    try {
                        // The report row records the current user as reporter, the chat id, and
                        // the reason text exactly as listed.
                        io { Sb.insertQuiet("reports", JSONObject().put("reporter", Sb.uid).put("chat_id", chatId).put("reason", reason)) }
                        // On success reportNote is set, and on failure error gets its own message,
                        // not ERR_ACTION.
                        reportNote.value = "تم إرسال البلاغ"
                    } catch (e: Exception) {
                        error.value = "تعذّر إرسال البلاغ"
                    }
                }
            }) { Text(reason) }
        }
    }
}

/**
 * Cancelling only clears showConfirm, which removes the leave dialog on the next recomposition.
 */
internal fun ConfirmDismissButton(showConfirm: MutableState<Boolean>): @Composable () -> Unit = {
    TextButton(onClick = { showConfirm.value = false }, content = LeaveDialogCancelLabel)
}

/**
 * Like reportDialogTitle, this returns the fixed title lambda on every call.
 */
internal fun leaveDialogTitle(): @Composable () -> Unit = LeaveDialogTitleText
