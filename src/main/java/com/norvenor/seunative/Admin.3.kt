/*
 * Shows an admin screen with three tabs: all users, pending payment requests and banned users. A
 * single LaunchedEffect, keyed on the refresh counter, the search text and the tab, fetches data
 * into either the request list or the user list. The column then renders cards from that data.
 * Card actions receive the refresh counter, and any change to it re-runs the effect to reload.
 * Badges and actions on each card are gated by the caller's AdminPerm flags and the row's role.
 */
package com.norvenor.seunative

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable
fun AdminUsersScreen(me: JSONObject, perm: AdminPerm, bellBadge: Int, onBack: () -> Unit, onBell: () -> Unit, onGear: () -> Unit) {
    // A null value means the first user fetch has not finished, so Loading is shown. A failed
    // fetch stores an empty list instead.
    val rows = remember { mutableStateOf<List<JSONObject>?>(null) }
    val reqs = remember { mutableStateOf<List<PendingUi>>(emptyList()) }
    // Refresh counter. Because it is an effect key, changing it refetches the current tab.
    val tick = remember { mutableIntStateOf(0) }
    val q = remember { mutableStateOf("") }
    val tab = remember { mutableIntStateOf(0) }
    // Holds the id of the request being approved or rejected. Only the card with a matching id
    // gets the busy flag, and an empty value marks no card.
    val busy = remember { mutableStateOf("") }
    val runner = rpcRunner()
    // Only the first and third parts of rpcRunner's triple are used: the error to display and a
    // runner that takes an action plus a success message.
    val err = runner.first; val run = runner.third
    val scope = rememberCoroutineScope()
    // Tab 1 loads pending payment requests; the other tabs load users filtered by search and ban state.
    LaunchedEffect(tick.intValue, q.value, tab.intValue) {
        if (tab.intValue == 1) {
            try {
                // If the payments fetch itself throws, the outer catch empties the whole request
                // list.
                val pays = io { paysFetch() }
                reqs.value = pays.map { p ->
                    val uid = str(p, "user_id")
                    // Profile and receipt failures fall back to null and empty per item, so one
                    // bad row still shows. A missing profile names the row by the first 8
                    // characters of the user id.
                    val prof = try { io { profileFetch(uid) }.firstOrNull() } catch (e: Exception) { null }
                    val rc = try { io { receiptFetch(p) } } catch (e: Exception) { "" }
                    PendingUi(str(p, "id"), "payment", prof?.let { str(it, "full_name") } ?: uid.take(8),
                        str(p, "amount_egp") + " EGP", "", prof?.let { str(it, "avatar_url") },
                        rc.ifBlank { null })
                }
            } catch (e: Exception) { reqs.value = emptyList() }
        } else {
            rows.value = try {
                // For example, the search "ali" yields
                // &or=(username.ilike.*ali*,full_name.ilike.*ali*), a case-insensitive substring
                // match on either column. A blank search adds no filter.
                val like = if (q.value.isBlank()) "" else "&or=(username.ilike.*${q.value.enc()}*,full_name.ilike.*${q.value.enc()}*)"
                // Tab 2 adds a banned filter, while tab 0 lists everyone.
                val ban = if (tab.intValue == 2) "&banned=eq.true" else ""
                io { usersQuery(ban, like) }
            } catch (e: Exception) { emptyList() }
        }
    }
    Column(Modifier.fillMaxSize().background(UsersBg).verticalScroll(rememberScrollState()).padding(bottom = 16.dp)) {
        UsersHeader(if (perm.owner) tr("مالك") else tr("مسؤول"), bellBadge, onBack, onBell, onGear)
        UsersSearch(q.value) { q.value = it }
        UsersChips(listOf(tr("كل المستخدمين"), tr("طلبات معلقة"), tr("المحظورون")), tab.intValue) { tab.intValue = it }
        ErrorLine(err)
        if (tab.intValue == 1) {
            if (reqs.value.isEmpty()) Empty("لا طلبات") else reqs.value.forEach { req ->
                val name = req.name
                val avatar = req.avatar
                val receipt = req.receipt
                val amountLine = req.amountLine
                val badge = tr("بريميوم")
                RequestCard(
                    name, "", avatar, receipt, amountLine, badge,
                    busy.value == req.id,
                    { scope.launch { pendingApprove(req, busy, tick) } },
                    { scope.launch { pendingReject(req, busy, tick) } },
                )
            }
        } else {
            val list = rows.value
            // rows is never reset to null on refetch, so the previous list stays visible while a
            // reload runs.
            if (list == null) Loading() else list.forEach { u ->
                val uid = str(u, "id"); val urole = str(u, "role")
                // Nobody edits themselves or an owner; non-owners may only edit students.
                val canEdit = uid != Sb.uid && urole != "owner" && (perm.owner || urole == "student")
                val ui = UserCardUi(
                    uid = uid, name = str(u, "full_name"), fac = str(u, "faculty"),
                    email = str(u, "email").ifBlank { "@${str(u, "username")}" },
                    status = tr(
                        when {
                            // Banned is checked first, so a banned user of any role shows as
                            // banned.
                            u.optBoolean("banned") -> "محظور"
                            urole == "student" -> "طالب"
                            urole == "owner" -> "مالك"
                            else -> "مسؤول"
                        }
                    ),
                    avatar = str(u, "avatar_url").ifBlank { null },
                    verified = u.optBoolean("verified_manual"), banned = u.optBoolean("banned"), role = urole,
                )
                // Verify depends only on the verify permission and the student role, not on
                // canEdit. The other two actions both require canEdit.
                UserCard(
                    u = ui, canVerify = perm.verify && urole == "student",
                    canRvk = perm.owner && urole == "student" && canEdit, canUsrMgr = perm.ban && canEdit,
                    onVerify = { run({ userAction(uid, u, tick) }, "تم") },
                    onRvk = { run({ assignResponsible(uid, tick) }, "تم تعيين مسؤول") },
                    onUsrMgr = { run({ revokeUser(u, uid, tick) }, "تم") },
                )
            }
        }
        Text(tr("تم تصميم التطبيق بواسطة Example Studio"), Modifier.fillMaxWidth().padding(top = 16.dp), color = Color(0xFF8A9098), fontSize = 12.sp, textAlign = TextAlign.Center)
    }
}
