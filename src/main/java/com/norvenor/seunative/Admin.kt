/*
 * Builds the admin panel: it works out which admin tabs a permission set grants and renders a
 * dashboard that opens full sections. AdminScreen keeps its state in remembered Compose variables.
 * A LaunchedEffect keyed on tick loads the permission, the counts and the pending requests. The
 * decide function approves or rejects a request and then increments tick, which makes the effect
 * run again and reload everything.
 */
package com.norvenor.seunative

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.ui.platform.testTag
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.json.JSONObject
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow

/**
 * Tabs come back as key-label pairs in the order the flags are checked. For example, a permission
 * with only moderate set yields just the reports pair, and one with no flags set yields an empty
 * list.
 */
fun adminTabs(p: AdminPerm): List<Pair<String, String>> {
    val t = mutableListOf<Pair<String, String>>()
    if (p.viewStudents) t += "users" to "المستخدمون"
    if (p.verify) t += "verify" to "التوثيق"
    if (p.codes) t += "codes" to "الأكواد"
    if (p.moderate) t += "reports" to "البلاغات"
    if (p.owner) {
        t += "admins" to "المسؤولون"
        t += "payments" to "المدفوعات"
        t += "premium" to "Premium"
        t += "audit" to "السجل"
    }
    // The kill tab is added after the owner block, so for owners it is always the last tab.
    if (p.owner) t += "kill" to "الإيقاف"
    return t
}

@Composable
fun AdminScreen(
    me: JSONObject,
    onBack: () -> Unit = {},
    onBell: () -> Unit = {},
    onGear: () -> Unit = {},
    bellBadge: Int = 0,
    previewPerm: AdminPerm? = null, // تعاينة مشرف (وضع اختبار المالك)
) {
    val role = me.str("role")
    // This starts as previewPerm. A null value means the screen shows the loading state until the
    // effect assigns a permission.
    var perm by remember { mutableStateOf(previewPerm) }
    var err by remember { mutableStateOf("") }
    var section by remember { mutableStateOf<String?>(null) } // لوحة القيادة عند null
    var users by remember { mutableStateOf(0) }
    var files by remember { mutableStateOf(0) }
    var reportsCount by remember { mutableStateOf(0) }
    var items by remember { mutableStateOf<List<PendingUi>>(emptyList()) }
    var pending by remember { mutableStateOf(0) }
    var busyId by remember { mutableStateOf("") }
    var msg by remember { mutableStateOf("") }
    // The tick counter is the reload trigger; every increment restarts the LaunchedEffect keyed on
    // it.
    var tick by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()

    // Only the first ten characters of created_at are kept.
    fun dateOf(o: JSONObject): String = o.str("created_at").take(10)

    // قبول أو رفض طلب معلق ثم إعادة التحميل
    fun decide(item: PendingUi, approve: Boolean) {
        // While the call runs, busyId holds the item's id. On success, tick is incremented so the
        // dashboard reloads. On failure, the exception text goes to msg. In both cases busyId is
        // reset afterwards.
        scope.launch {
            busyId = item.id
            try {
                io(if (item.kind == "payment") AdminScreenDecidePayment(item, approve) else AdminScreenDecideVerification(item, approve))
                tick++
            } catch (e: Exception) {
                msg = e.message ?: ""
            }
            busyId = ""
        }
    }

    LaunchedEffect(tick) {
        // In preview mode nothing is loaded, so perm stays as passed in and every count stays at
        // zero.
        if (previewPerm != null) return@LaunchedEffect
        try {
            // Owners skip the row query and pass null. Other roles pass the first row from
            // AdminScreenLoadPermissionRows, or null when it returns no rows.
            perm = AdminPerm.from(
                role, if (role == "owner") null else io(AdminScreenLoadPermissionRows).firstOrNull()
            )
        } catch (e: Exception) {
            err = e.message ?: "تعذر التحميل"
        }
        // Each count has its own try block, so one failing load keeps its previous value and does
        // not stop the loads after it.
        try {
            users = io(AdminScreenLoadProfileIds).size
        } catch (e: Exception) {
        }
        try {
            files = io(AdminScreenLoadLibraryItemIds).size
        } catch (e: Exception) {
        }
        try {
            reportsCount = io(AdminScreenLoadOpenReportIds).size
        } catch (e: Exception) {
        }
        try {
            // If either pending load throws, the whole block is skipped, so both pending
            // and items keep their old values.
            val pays = io(AdminScreenLoadPendingPayments)
            val vers = io(AdminScreenLoadPendingVerifications)
            pending = pays.size + vers.size
            val list = mutableListOf<PendingUi>()
            for (pay in pays) {
                val uid = pay.str("user_id")
                // If the profile lookup fails or finds no row, the name falls back to the first
                // eight characters of the user id and the avatar is null.
                val prof = try {
                    io(AdminScreenPaymentProfile(uid)).firstOrNull()
                } catch (e: Exception) {
                    null
                }
                // If the receipt load throws, it becomes an empty string, and the takeIf below
                // turns a blank URL into null.
                val receiptUrl = try {
                    io(AdminScreenReceiptUrl(pay))
                } catch (e: Exception) {
                    ""
                }
                list += PendingUi(
                    pay.str("id"),
                    "payment",
                    prof?.str("full_name") ?: uid.take(8),
                    pay.str("amount_egp") + " EGP",
                    "Amouned • " + dateOf(pay),
                    prof?.str("avatar_url"),
                    receiptUrl.takeIf { s -> s.isNotBlank() },
                )
            }
            // Verifications are appended after all payments. Because only four items are kept, a
            // queue of four payments and two verifications shows no verifications, while pending
            // still counts six.
            for (ver in vers) {
                val uid = ver.str("user_id")
                val prof = try {
                    io(AdminScreenVerificationProfile(uid)).firstOrNull()
                } catch (e: Exception) {
                    null
                }
                list += PendingUi(
                    ver.str("id"),
                    "verification",
                    prof?.str("full_name") ?: uid.take(8),
                    "Verification",
                    "Amouned • " + dateOf(ver),
                    prof?.str("avatar_url"),
                    null,
                )
            }
            // تُعرض أول 4 طلبات معلقة فقط
            items = list.take(4)
        } catch (e: Exception) {
        }
    }

    val p = perm
    // This check runs after the effect has been launched, so students and banned users are blocked
    // at render time, not before loading.
    if (role == "student" || me.optBoolean("banned", false)) {
        Empty("غير مسموح")
        return
    }

    if (p == null) {
        // A permission that is still null shows a spinner until the effect records an error; after
        // that, the error line is shown in its place.
        if (err.isBlank()) Loading() else ErrorLine(err)
        return
    }

    val current = section
    // Only the dashboard gets vertical scrolling; the opened sections are placed without it.
    Column(
        Modifier
            .fillMaxSize()
            .background(OliveBg)
            .then(if (current == null) Modifier.verticalScroll(rememberScrollState()) else Modifier)
            .padding(bottom = 16.dp),
    ) {
        if (current == null) {
            AdminDashboard(
                role,
                users,
                pending,
                files,
                reportsCount,
                items,
                busyId,
                { decide(it, true) },
                { decide(it, false) },
                // A menu row opens its section only when the permission grants it (AdminPerm).
                { if (p.viewStudents) section = "users" },
                { if (p.codes) section = "library" },
                { if (p.owner) section = "notifications" },
                { if (p.owner) section = "forcestop" },
                bellBadge,
                onBack,
                onBell,
                onGear,
            )
            // The other sections this permission grants (adminTabs), one row each.
            Column(Modifier.fillMaxWidth().padding(horizontal = 17.dp, vertical = 10.dp)) {
                adminTabs(p).forEach { (key, label) ->
                    Text(
                        label, Modifier.fillMaxWidth().testTag("tab_$key").clickable { section = key }.padding(vertical = 10.dp),
                        color = Navy, fontSize = 15.sp,
                    )
                }
            }
        } else {
            // قسما المستخدمين والإيقاف يعرضان زر الرجوع الخاص بهما
            if (current != "users" && current != "forcestop") {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 4.dp, top = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier
                            .size(40.dp)
                            .clickable { section = null },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "back", Modifier.size(24.dp), tint = Navy)
                    }
                }
            }
            // The section keys here are set only by the dashboard callbacks and the tab chips, and
            // any other value renders nothing below the back row.
            when (current) {
                "users" -> AdminUsersScreen(me, p, bellBadge, { section = null }, onBell, onGear)
                "library", "codes" -> AdminCodes(p.owner)
                "reports" -> AdminOpenReports()
                "admins" -> AdminStaff(me)
                "payments" -> AdminPayments()
                "verify" -> AdminVerify()
                "premium" -> AdminPremiumRequests()
                "audit" -> AdminAudit()
                "kill" -> AdminKill()
                "notifications" -> AdminGeneralNotifications()
                "forcestop" -> AdminOwnerTools(bellBadge, { section = null }, onBell, onGear)
                else -> {}
            }
        }
        // The message holds the last decide error and is shown under whichever view is open.
        if (msg.isNotBlank()) Text(msg, Modifier.padding(horizontal = 17.dp, vertical = 4.dp), color = Navy, fontSize = 13.sp)
    }
}

/*
 * Holds the pieces of an admin screen for reviewing payment and recorded-copy requests and for
 * posting a general notice. Status, type and date tab lists pair a filter key with its label.
 * adminScreenDecide runs a decision in a coroutine and reports through shared states: busyId marks
 * the item in progress, msg shows the outcome, and tick is bumped after each success.
 * AdminGeneralNotifications keeps the notice text and message in remembered state and hands both
 * to AdminGeneralNotificationsSendClick.
 */
/**
 * One reviewable item; kind selects the decision path in adminScreenDecide, and name, the two
 * lines, avatar and receipt are what the pending cards show.
 */
data class PendingUi(
    val id: String, val kind: String, val name: String, val amountLine: String, val dateLine: String,
    val avatar: String?, val receipt: String?,
)

private val STATUS_TABS = listOf("pending" to "قيد التنفيذ", "approved" to "تمت الموافقة", "rejected" to "مرفوض", "all" to "الكل")
private val TYPE_TABS = listOf("all" to "الكل", "payment" to "الدفع", "recording_access" to "طلب نسخة مسجلة")
private val DATE_TABS = listOf("all" to "الكل", "week" to "أسبوع", "month" to "شهر")

// Turns the "yyyy-mm-dd" prefix of created_at into "dd/mm/yyyy".
private fun dateOf(obj: JSONObject): String {
    /**
     * A created_at value shorter than ten characters is returned unchanged rather than reordered.
     */
    var d = str(obj, "created_at").take(10)
    if (d.length == 10) d = "${d.substring(8, 10)}/${d.substring(5, 7)}/${d.substring(0, 4)}"
    return d
}

@Composable
private fun ClickChip(selected: Boolean, label: String, enabled: Boolean, onClick: () -> Unit) {
    // A disabled chip is always gray, even when it is selected, and its click handler is switched
    // off.
    Text(
        text = label,
        color = if (!enabled) Color.Gray else if (selected) Red else SettingsMuted,
        fontSize = 11.sp,
        fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.Normal,
        modifier = Modifier
            .background(if (selected) Red.copy(alpha = 0.10f) else Bg, RoundedCornerShape(26.dp))
            .border(1.dp, if (selected) Red.copy(alpha = 0.55f) else SettingsLabel, RoundedCornerShape(26.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 7.dp)
    )
}

/**
 * Any kind other than "payment" goes through AdminScreenDecideVerification.
 */
private fun adminScreenDecide(
    scope: CoroutineScope,
    busyId: MutableState<String>, msg: MutableState<String>, tick: MutableIntState,
    ui: PendingUi, approve: Boolean
) {
    scope.launch {
        // busyId is set before the call so the item shows as busy while the decision runs, and any
        // earlier message is cleared.
        busyId.value = ui.id; msg.value = ""
        try {
            if (ui.kind == "payment") io(AdminScreenDecidePayment(ui, approve)) else io(AdminScreenDecideVerification(ui, approve))
            msg.value = if (approve) "تمت الموافقة" else "تم الرفض"
            // tick only increases after a successful decision.
            tick.intValue = tick.intValue + 1
        } catch (e: Exception) { msg.value = "مرفوض: ${e.message.orEmpty()}" }
        // Runs after both success and a caught exception, so the busy mark is always cleared.
        busyId.value = ""
    }
}

@Composable
private fun Badge(text: String) = Text(text, fontWeight = FontWeight.Bold)

@Composable
private fun AdminApprovals(onRefresh: () -> Unit) {
    Badge("إدارة الطلبات")
    Text("اعتمد الدفع والوصول للنسخ المسجلة.", color = Color.Gray)
    Button(onClick = onRefresh, modifier = Modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally)) { Text("تحديث") }
}

@Composable
fun AdminGeneralNotifications() {
    val body = remember { mutableStateOf("") }
    val msg = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    Column(modifier = Modifier.padding(horizontal = 12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        SectionCard {
            Text("إشعار عام لكل الطلاب", fontWeight = FontWeight.Bold)
            Text("يظهر كمنشور إعلان في الرئيسية.", fontSize = 12.sp)
            Field(body.value, { body.value = it }, "نص الإشعار", tag = "notice_body", single = false)
            ErrorLine(msg.value)
            // Sending is enabled only when the text contains a non-blank character.
            PrimaryButton("إرسال", body.value.isNotBlank()) { AdminGeneralNotificationsSendClick(scope, body, msg)() }
        }
    }
}

/*
 * Shows an admin screen with three tabs: all users, pending payment requests and banned users. A
 * single LaunchedEffect, keyed on the refresh counter, the search text and the tab, fetches data
 * into either the request list or the user list. The column then renders cards from that data.
 * Card actions receive the refresh counter, and any change to it re-runs the effect to reload.
 * Badges and actions on each card are gated by the caller's AdminPerm flags and the row's role.
 */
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
    // A load cut off by a newer search or tab leaves the lists to the newer one.
    LaunchedEffect(tick.intValue, q.value, tab.intValue) {
        if (tab.intValue == 1) {
            try {
                // If the payments fetch itself throws, the outer catch empties the whole request
                // list.
                val pays = io(PendingPaymentsQuery)
                reqs.value = pays.map { p ->
                    val uid = str(p, "user_id")
                    // Profile and receipt failures fall back to null and empty per item, so one
                    // bad row still shows. A missing profile names the row by the first 8
                    // characters of the user id.
                    val prof = try { io(AdminProfileQuery(uid)).firstOrNull() } catch (e: Exception) { null }
                    val rc = try { io(ReceiptUrl(p)) } catch (e: Exception) { "" }
                    PendingUi(str(p, "id"), "payment", prof?.let { str(it, "full_name") } ?: uid.take(8),
                        str(p, "amount_egp") + " EGP", "", prof?.let { str(it, "avatar_url") },
                        rc.ifBlank { null })
                }
            } catch (e: Exception) { if (e is CancellationException) throw e; reqs.value = emptyList() }
        } else {
            rows.value = try {
                // For example, the search "ali" yields
                // &or=(username.ilike.*ali*,full_name.ilike.*ali*), a case-insensitive substring
                // match on either column. A blank search adds no filter.
                val like = if (q.value.isBlank()) "" else "&or=(username.ilike.*${q.value.enc()}*,full_name.ilike.*${q.value.enc()}*)"
                // Tab 2 adds a banned filter, while tab 0 lists everyone.
                val ban = if (tab.intValue == 2) "&banned=eq.true" else ""
                io(AdminUsersQuery(ban, like))
            } catch (e: Exception) { if (e is CancellationException) throw e; emptyList() }
        }
    }
    Column(Modifier.fillMaxSize().background(UsersBg).verticalScroll(rememberScrollState()).padding(bottom = 16.dp)) {
        UsersHeader(if (perm.owner) tr("مالك") else tr("مسؤول"), bellBadge, onBack, onBell, onGear)
        UsersSearch(q.value) { q.value = it }
        UsersChips(listOf(tr("كل المستخدمين"), tr("طلبات معلقة"), tr("المحظورون")), tab.intValue) { tab.intValue = it }
        ErrorLine(err)
        if (tab.intValue == 1) {
            if (reqs.value.isEmpty()) Empty("لا طلبات") else reqs.value.forEach { req ->
                RequestCard(
                    req.name, "", req.avatar, req.receipt, req.amountLine, tr("بريميوم"),
                    busy.value == req.id,
                    { scope.launch { PaymentApproval(req, busy, tick)() } },
                    { scope.launch { rejectPendingPayment(req, busy, tick) } },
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
                    id = uid, name = str(u, "full_name"), extra = str(u, "faculty"),
                    email = str(u, "email").ifBlank { "@${str(u, "username")}" },
                    roleLabel = tr(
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
                // The card's ban button only lifts a ban; a ban asks for its reason (AdminBanButton).
                UserCard(
                    u = ui, canVerify = perm.verify && urole == "student",
                    canMakeAdmin = perm.owner && urole == "student" && canEdit, canBan = perm.ban && canEdit && u.optBoolean("banned"),
                    onVerify = { run({ setVerified(uid, u, tick) }, "تم") },
                    onMakeAdmin = { run({ setRole(uid, tick) }, "تم تعيين مسؤول") },
                    onBan = { run({ banToggle(u, uid, tick) }, "تم") },
                )
                if (perm.ban && canEdit && !u.optBoolean("banned")) {
                    Box(Modifier.padding(horizontal = 16.dp)) { AdminBanButton(BanAction({ f, ok -> run(f, ok ?: "") }, uid, tick)) }
                }
            }
        }
        Text(tr("تم تصميم التطبيق بواسطة Example Studio"), Modifier.fillMaxWidth().padding(top = 16.dp), color = Color(0xFF8A9098), fontSize = 12.sp, textAlign = TextAlign.Center)
    }
}

/*
 * Shows an admin ban control: the button sets local open state, and while open a dialog collects
 * reason text and hands it to the caller's onBan on confirm.
 */
/** An outlined ban button that opens a dialog asking for a reason. */
@Composable
fun AdminBanButton(onBan: (reason: String) -> Unit) {
    // Remembered across recompositions; every close path (outside dismiss, cancel, confirm) resets
    // it to false.
    var open by remember { mutableStateOf(false) }
    // No path clears this, so a reopened dialog shows the previous text, and an empty reason
    // reaches onBan unchecked.
    var reason by remember { mutableStateOf("") }
    OutlinedButton(onClick = { open = true }) {
        Text("حظر")
    }
    if (open) {
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = { TextButton(onClick = { onBan(reason); open = false }) { Text("تأكيد الحظر") } },
            dismissButton = { TextButton(onClick = { open = false }) { Text("إلغاء") } },
            title = { Text("سبب الحظر") },
            text = { Field(value = reason, onChange = { reason = it }, label = "السبب", tag = "ban_reason") },
        )
    }
}

/*
 * Shows the admin a screen of pending verification requests and lets them approve or reject each
 * one. A LaunchedEffect keyed on a tick counter fetches the list on a background call, and
 * changing the tick repeats the fetch. Each request shows its student and note with two decision
 * buttons (ApproveVerificationClick, rejectVerification) through the shared runner.
 */
// Admin list of pending verification requests; bumping the tick reloads the list.
@Composable
fun AdminVerify() {
    // Null means the fetch is still running and is kept apart from an empty result, so the spinner
    // and the empty message never mix.
    var rows by remember { mutableStateOf<List<JSONObject>?>(null) }
    // Any change to this counter restarts the LaunchedEffect below, which replaces rows with a
    // fresh fetch.
    val tick = remember { mutableIntStateOf(0) }
    var names by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Only the error state and the runner are used; the middle element is ignored.
    val (err, _, run) = rpcRunner()
    LaunchedEffect(tick.intValue) {
        // A failed load shows an empty list instead of spinning forever.
        rows = try { io(LoadPendingVerifications) } catch (e: Exception) { emptyList() }
        // Each student by name; a failed or missing profile falls back to the id's first 8 characters.
        names = rows.orEmpty().map { it.str("user_id") }.associateWith { uid ->
            (try { io(AdminScreenVerificationProfile(uid)).firstOrNull()?.str("full_name") } catch (e: Exception) { null }) ?: uid.take(8)
        }
    }
    Column(Modifier.padding(horizontal = 12.dp)) {
        ErrorLine(err)
        // The delegated var is copied to a local so the when branches can smart-cast it to
        // non-null.
        val r = rows
        when {
            r == null -> Loading()
            r.isEmpty() -> Empty("لا طلبات توثيق")
            else -> LazyColumn {
                items(r) { row ->
                    val uid = row.optString("user_id", "")
                    AdminListCard {
                        Text("طلب توثيق — ${names[uid] ?: uid.take(8)}", style=BF,color=Color.White,fontWeight=FontWeight.Bold,fontSize=12.sp,modifier=Modifier.fillMaxWidth(),textAlign=TextAlign.Right)
                        Text(row.optString("note", ""), style=LF,modifier=Modifier.fillMaxWidth(),textAlign=TextAlign.Right)
                        BtnGreen("✅ قبول", ApproveVerificationClick(run, row, tick))
                        Spacer(Modifier.height(4.dp))
                        BtnRed("❌ رفض") { run({ rejectVerification(row, tick) }, "تم الرفض") }
                    }
                }
            }
        }
    }
}

/*
 * Builds two admin screens in Compose: a finance screen with a documents tab and an
 * installment-balances tab, and a reports screen for open tickets. Both keep their lists in
 * remembered state that starts as null, which shows a loading indicator. A LaunchedEffect fills
 * that state, and its key decides when to fetch again: the selected tab index in one screen, an
 * integer tick in the other. Actions go through the run function from rpcRunner together with a
 * success message, and ErrorLine and OkLine show the outcome above the content. Rows are read from
 * JSONObject with opt getters, so missing fields fall back to empty text or zero.
 */
/**
 * Finance part of the admin workspace: financial documents and installment
 * balances, one tab each, with payment recording on documents that still
 * have an outstanding amount. Each tab loads its list when it becomes active.
 */
@Composable
fun AdminFinance() {
    // Selected tab index, 0 for documents and 1 for balances. It drives both the TabRow selection
    // and the key of the load effect.
    val tab = remember { mutableIntStateOf(0) }
    // Null means not yet loaded and renders Loading, while an empty list renders the empty message
    // instead.
    val documents = remember { mutableStateOf<List<JSONObject>?>(null) }
    val balances = remember { mutableStateOf<List<JSONObject>?>(null) }
    val (err, ok, run) = rpcRunner()
    // Keyed on the tab, so every switch fetches that tab's list again. A failed fetch is handed to
    // setAdminRows as an empty list rather than escaping the effect.
    LaunchedEffect(tab.intValue) {
        if (tab.intValue == 0) {
            setAdminRows(documents, runCatching { io { loadDocuments() } }.getOrDefault(emptyList()))
        } else {
            setAdminRows(balances, runCatching { io { loadStudentBalances() } }.getOrDefault(emptyList()))
        }
    }
    Column(modifier = Modifier.padding(horizontal = 12.dp)) {
        ErrorLine(err); OkLine(ok)
        TabRow(selectedTabIndex = tab.intValue) {
            Tab(tab.intValue == 0, { tab.intValue = 0 }) {
                Text("المستندات المالية", modifier = Modifier.padding(10.dp))
            }
            Tab(tab.intValue == 1, { tab.intValue = 1 }) {
                Text("حسابات الأقساط", modifier = Modifier.padding(10.dp))
            }
        }
        if (tab.intValue == 0) {
            val rows = documents.value
            if (rows == null) Loading()
            else if (rows.isEmpty()) Empty("لا توجد مستندات مالية")
            else LazyColumn {
                items(rows.size) { idx ->
                    val doc = rows[idx]
                    // Whether this row's payment form is open. The collect button toggles it.
                    var form by remember { mutableStateOf(false) }
                    ListItem(
                        headlineContent = { Text(doc.optString("student_name", "")) },
                        supportingContent = {
                            Text(
                                "${doc.optString("doc_no", "")} · ${doc.optString("service_name", "")} · ${doc.optString("status", "")}"
                            )
                        },
                        trailingContent = {
                            if (doc.optDouble("outstanding", 0.0) > 0.0) {
                                // The button appears only when outstanding is above zero. A
                                // missing field reads as 0.0, so that document gets no button.
                                TextButton(onClick = { form = !form }) { Text("تحصيل") }
                            }
                        }
                    )
                    if (form) {
                        // These fields are remembered inside the if, so closing the form drops
                        // them. Reopening starts again from an empty amount, method "cash" and an
                        // empty note.
                        var amount by remember { mutableStateOf("") }
                        var method by remember { mutableStateOf("cash") }
                        var note by remember { mutableStateOf("") }
                        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
                            OutlinedTextField(amount, {
                                amount = it
                            }, label = { Text("المبلغ") }, modifier = Modifier.fillMaxWidth())
                            OutlinedTextField(method, {
                                method = it
                            }, label = { Text("الطريقة") }, modifier = Modifier.fillMaxWidth())
                            OutlinedTextField(note, {
                                note = it
                            }, label = { Text("ملاحظة") }, modifier = Modifier.fillMaxWidth())
                            TextButton(onClick = {
                                run({
                                    // The amount goes over as the raw typed string, and the
                                    // document id defaults to empty text when absent.
                                    MoneyCaps.recordInstallmentPayment(
                                        doc.optString("id", ""),
                                        amount, method, note
                                    )
                                    // Runs only if the payment call returns without throwing, so
                                    // after a failure the form stays open with its input.
                                    form = false
                                }, "تم تسجيل التحصيل")
                            }) { Text("تسجيل") }
                        }
                    }
                    HorizontalDivider()
                }
            }
        } else {
            val rows = balances.value
            if (rows == null) Loading()
            else if (rows.isEmpty()) Empty("لا توجد حسابات أقساط نشطة")
            else LazyColumn {
                items(rows.size) { idx ->
                    val row = rows[idx]
                    // The remaining amount is formatted straight from the Double, so an
                    // outstanding of 150 shows as 150.0.
                    ListItem(
                        headlineContent = { Text(row.optString("student_name", "")) },
                        supportingContent = {
                            Text(
                                "${row.optString("doc_no", "")} · ${row.optString("service_name", "")}"
                            )
                        },
                        trailingContent = { Text("متبقي ${row.optDouble("outstanding", 0.0)}") }
                    )
                    HorizontalDivider()
                }
            }
        }
    }
}

// Open reports, reloaded whenever the tick changes.
private val loadOpenRows by lazy { GenericTool.adminTool("load_open_rows") }

/**
 * Lists open reports as cards, each with one text field. Its content is sent either as a reply
 * body or as the closing resolution for that report's id.
 */
@Composable
fun AdminReports() {
    val rows = remember { mutableStateOf<List<JSONObject>?>(null) }
    // Incremented after every reply or close, and because it keys the effect, each change reloads
    // the list.
    val tick = remember { mutableIntStateOf(0) }
    val (err, _, run) = rpcRunner()
    LaunchedEffect(tick.intValue) {
        // rows is not reset to null before a reload, so the current cards stay visible until the
        // new list arrives. An exception yields an empty list and the empty message.
        rows.value = try { io { loadOpenRows() } } catch (e: Exception) { emptyList() }
    }
    Column(modifier = Modifier.padding(horizontal = 12.dp)) {
        ErrorLine(err)
        val list = rows.value
        if (list == null) Loading()
        else if (list.isEmpty()) Empty("لا بلاغات مفتوحة")
        else LazyColumn {
            items(list.size) { idx ->
                val row = list[idx]
                // Per-card draft text, shared by the reply and the close button.
                val text = remember { mutableStateOf("") }
                Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text(row.optString("title", ""))
                        // The id falls back to 0 when absent, and the same fallback is sent as
                        // p_ticket_id by both actions below.
                        Text(row.optString("student_name", "") + " - "
                            + statusLabel(row.optString("status", "")) + " - #" + row.optInt("id", 0))
                        Text(row.optString("body", ""))
                        OutlinedTextField(text.value, { text.value = it },
                            label = { Text("رد المركز أو تحليل البلاغ") },
                            modifier = Modifier.fillMaxWidth())
                        Row {
                            Button({
                                run({
                                    // runCatching absorbs any exception from the call, so the tick
                                    // always advances afterwards and the block given to run
                                    // completes normally.
                                    runCatching {
                                        ApiRpc.fn("sp_adm_reply_ticket", JSONObject()
                                            .put("p_ticket_id", row.optInt("id", 0))
                                            .put("p_body", text.value))
                                    }
                                    tick.intValue += 1
                                }, "تم إرسال الرد")
                            }) { Text("رد") }
                            Spacer(Modifier.size(8.dp))
                            TextButton({
                                run({
                                    runCatching {
                                        // Follows the reply pattern, but sends the draft as
                                        // p_resolution to the closing procedure.
                                        ApiRpc.fn("sp_adm_close_ticket", JSONObject()
                                            .put("p_ticket_id", row.optInt("id", 0))
                                            .put("p_resolution", text.value))
                                    }
                                    tick.intValue += 1
                                }, "تم إغلاق البلاغ")
                            }) { Text("إغلاق") }
                        }
                    }
                }
            }
        }
    }
}

/*
 * Keeps the owner tools screen in step with the server's maintenance flag. A LaunchedEffect keyed
 * on refreshKey reads the flag, and each maintenance RPC increments refreshKey so the flag is read
 * again. Turning maintenance on goes through the confirm state and dialog, while turning it off
 * calls the RPC at once.
 */
/**
 * Owner-only tools screen. It has a maintenance switch, whose state is read when the
 * screen opens and again after each change. Turning maintenance on asks for confirmation
 * first. Backup and restore only show a note that they are done from the server panel.
 */
@Composable
fun AdminOwnerTools(
    bellBadge: Int, onBack: () -> Unit, onBell: () -> Unit, onGear: () -> Unit,
) {
    // Null covers both "not read yet" and "last read failed", so nothing is assumed before the
    // first fetch completes.
    var maintenanceOn by remember { mutableStateOf<Boolean?>(null) }
    var confirm by remember { mutableStateOf(false) }
    // Used only as the effect key: changing it cancels any read still running and starts a new
    // one.
    var refreshKey by remember { mutableIntStateOf(0) }
    var note by remember { mutableStateOf("") }

    // The middle element of the triple is ignored; saveMsg takes priority over the local note on
    // screen.
    val (saveMsg, _, runRpc) = rpcRunner()

    LaunchedEffect(refreshKey) {
        // If the read fails, the flag stays unknown (null).
        maintenanceOn = try {
            val rows: List<JSONObject> = io(AppSettingsLoader)
            // Only the first row counts: an empty list gives null, and a row without the key gives
            // false.
            rows.firstOrNull()?.optBoolean("maintenance", false)
        } catch (_: Exception) {
            null
        }
    }

    val maintenanceChecked = maintenanceOn != true

    OwnerToolsScreen(
        online = maintenanceChecked,
        bellBadge = bellBadge,
        backupName = null,
        note = saveMsg.ifBlank { note },
        onBack = onBack,
        onBell = onBell,
        onGear = onGear,
        onForceStop = { confirm = true },
        onRestart = {
            runRpc({
                io(AdminOwnerToolsDisableMaintenance)
                // Runs after the maintenance call inside the same block, so if that call throws, no
                // reread is triggered.
                refreshKey++
            }, "تم تشغيل التطبيق")
        },
        onBackup = { note = tr("النسخ الاحتياطي يتم من لوحة الخادم وغير متاح من التطبيق حاليًا.") },
        onRestore = { note = tr("الاستعادة تتم من لوحة الخادم وغير متاحة من التطبيق حاليًا.") },
    )

    // confirm is cleared before runRpc, so the dialog closes without waiting for the call.
    if (confirm) {
        AlertDialog(
            onDismissRequest = { confirm = false },
            confirmButton = {
                TextButton(onClick = {
                    confirm = false
                    runRpc({
                        io(SetMaintenanceRpc)
                        refreshKey++
                    }, "تم إيقاف التطبيق")
                }) { TaggedText("تأكيد", tag = "AdminOwnerToolsS36") }
            },
            dismissButton = { TextButton(onClick = { confirm = false }) { TaggedText("إلغاء", tag = "AdminOwnerToolsS37") } },
            title = { TaggedText("تفعيل وضع الصيانة؟", tag = "AdminOwnerToolsS38") },
        )
    }
}

/*
 * Lets the owner switch a maintenance flag on or off. A LaunchedEffect keyed on refresh reads the
 * first app_settings row into maint. The buttons pass the set_maintenance rpc to the run
 * function from rpcRunner, then increment refresh so the effect reads the flag again. Stopping the
 * app needs a dialog confirmation and sends the typed message, while restarting sends on_ false
 * and a null message.
 */
// Owner-only switch that stops the app for all users, with its status text and a confirm dialog.
@Composable
fun AdminKill() {
    // maint has three states, and only true shows the stopped text and restart button; false and
    // null (unread) both show the running text and the stop button.
    var maint: Boolean? by remember { mutableStateOf(null) }
    var msg by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf(false) }
    var refresh by remember { mutableIntStateOf(0) }
    val (err, _, run) = rpcRunner()
    // Reloads the maintenance flag whenever refresh changes; null when it can't be read.
    LaunchedEffect(refresh) {
        maint = try {
            val row: JSONObject? = io(AppSettingsLoader).firstOrNull()
            // An empty table gives a null row, so maint is null; a row without the key gives
            // false.
            row?.optBoolean("maintenance", false)
        } catch (e: Exception) {
            null
        }
    }
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        Text("الإيقاف الإجباري (للمالك فقط)", fontWeight = FontWeight.Bold)
        Text(if (maint==true) "التطبيق متوقف الآن لكل المستخدمين عدا المالك" else "التطبيق يعمل", fontSize = 13.sp)
        Field(msg, { msg = it }, "رسالة تظهر للمستخدمين")
        ErrorLine(err)
        // refresh++ follows the rpc inside the same block, so if rpc throws, the flag is not
        // re-read.
        if (maint==true) PrimaryButton("إعادة تشغيل التطبيق") { run({ io { Sb.rpc("set_maintenance", JSONObject().put("on_", false).put("msg", JSONObject.NULL)) }; refresh++ }, "تم تشغيل التطبيق") }
        else PrimaryButton("إيقاف التطبيق بالكامل") { confirm = true }
        // The confirm button clears confirm before calling run, so the dialog closes at once, and
        // msg is read at click time and sent as msg.
        if (confirm) AlertDialog(onDismissRequest = { confirm = false },
            confirmButton = { TextButton({ confirm=false; run({ io { Sb.rpc("set_maintenance", JSONObject().put("on_", true).put("msg", msg)) }; refresh++ }, "تم إيقاف التطبيق") }) { Text("نعم أوقف التطبيق") } },
            dismissButton = { TextButton({ confirm = false }) { Text("إلغاء") } }, title = { Text("تأكيد إيقاف التطبيق") })
    }
}

/** The reports tab: the open reports, one AdminReportItem each (remove the post or ignore). */
@Composable
fun AdminOpenReports() {
    val rows = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val tick = remember { mutableIntStateOf(0) }
    val (err, _, run) = rpcRunner()
    LaunchedEffect(tick.intValue) {
        rows.value = try { io { Sb.get("reports", "select=*&status=eq.open&order=created_at.desc") } } catch (e: Exception) { emptyList() }
    }
    Column(Modifier.padding(horizontal = 12.dp)) {
        ErrorLine(err)
        val list = rows.value
        if (list.isEmpty()) Empty("لا بلاغات مفتوحة") else LazyColumn { items(list.size) { i -> AdminReportItem(list, run, tick)(this, i) } }
    }
}
