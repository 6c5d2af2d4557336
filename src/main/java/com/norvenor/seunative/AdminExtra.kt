/*
 * Admin screens built with Compose for issuing and switching access codes, setting staff
 * permissions, confirming or rejecting payment and premium requests, and reading an audit log.
 * Each screen keeps its rows in remembered state that starts as null, so Loading shows until the
 * first result arrives. Most screens load in a LaunchedEffect keyed on a tick counter. Writes go
 * through the runner launcher, which runs the suspend call, sets the message that ErrorLine shows,
 * and increments tick on success so the effect reloads. Failed loads mostly fall back to empty
 * lists instead of showing an error.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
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

/**
 * Each pair is a permission key and its label. The order sets the order of the toggles on each
 * staff card, and the keys are exactly the set that savePermission writes on every save.
 */
internal val PERMS = listOf(
    "can_view_students" to "عرض الطلاب",
    "can_verify" to "التوثيق",
    "can_issue_codes" to "إصدار أكواد",
    "can_ban" to "الحظر",
    "can_moderate" to "الإشراف",
    "can_upload" to "رفع المكتبة",
)

// Returns the current message, a launcher that runs a suspend action and shows `ok` on success, and a clear action.
@Composable
private fun runner(): Triple<String, (suspend () -> Unit, String) -> Unit, () -> Unit> {
    // The message is cleared when each run starts. It then becomes either the success text or the
    // exception's message, with a fixed fallback when the message is null.
    var msg by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // Each call launches its own coroutine in the composition's scope, so two quick taps run two
    // actions concurrently. Any Exception thrown by f, including validation throws, ends in msg
    // instead of crashing.
    val run: (suspend () -> Unit, String) -> Unit = { f, ok ->
        scope.launch { msg = ""; try { f(); msg = ok } catch (e: Exception) { msg = e.message ?: "تعذّر" } }
    }
    // The clear lambda is wrapped in remember so the same instance is returned on every
    // recomposition.
    return Triple(msg, run, remember { { msg = "" } })
}

// ── ADMIN CODES ──

@Composable
fun AdminCodes(isOwner: Boolean) {
    // kind is sent as the code's kind_. It also decides whether a file is required.
    var kind by remember { mutableStateOf("item") }
    var itemId by remember { mutableStateOf("") }
    var days by remember { mutableStateOf("30") }
    var uses by remember { mutableStateOf("1") }
    var hours by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    var last by remember { mutableStateOf("") }
    var tick by remember { mutableIntStateOf(0) }
    var items by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    // The list is null only before the first load finishes. Later reloads keep the old list on
    // screen until the new one replaces it.
    var codes by remember { mutableStateOf<List<JSONObject>?>(null) }
    val (msg, run) = runner()
    LaunchedEffect(tick) {
        // If loading items fails, the previous items list is kept. If loading codes fails, the
        // list becomes empty so the Loading row goes away.
        try { items = io(LibraryCodesLoader) } catch (e: Exception) { }
        codes = try { io(AccessCodesLoader) } catch (e: Exception) { emptyList() }
    }

    LazyColumn(Modifier.padding(horizontal = 12.dp)) {
        item {
            BtnRow {
                BtnSm("كود خاص بملف", kind == "item") { kind = "item" }
                BtnSm("كود خاص", kind == "custom") { kind = "custom" }
                BtnSm("كود بريميوم", kind == "premium") { kind = "premium" }
                if (isOwner) BtnSm("كود مطوّر", kind == "instructor") { kind = "instructor" }
            }
            if (kind == "item") {
                PlainDropdown("الملف", items.map { str(it, "id") to "${str(it, "title")} — ${str(it, "file_type")}" }, itemId) { itemId = it }
            }
            // The digit filters keep these fields free of signs and separators, but they can still
            // be blank or too long for an Int. The parse fallbacks below cover both cases.
            Field(days, { days = it.filter(Char::isDigit) }, "مدة الكود بالأيام")
            Field(uses, { uses = it.filter(Char::isDigit) }, "عدد مرات الاستخدام")
            Field(hours, { hours = it.filter(Char::isDigit) }, "مهلة الاستخدام بالساعات — اتركه فارغًا لعدم التقييد")
            Field(note, { note = it }, "ملاحظة إدارية داخلية")
            ErrorLine(msg)
            PrimaryButton("إصدار الكود") {
                run({
                    // Validation happens inside the run action, so the thrown message appears
                    // through ErrorLine and nothing is sent.
                    if (kind == "item" && itemId.isBlank()) throw Exception("اختر الملف أولًا")
                    // Unparseable values fall back to defaults. Blank days gives 30, and a days
                    // value like 99999999999 also overflows toIntOrNull and gives 30. item is
                    // null for every kind except item; blank hours and note go as null.
                    val b = JSONObject()
                        .put("kind_", kind).put("item", if (kind == "item") itemId else JSONObject.NULL)
                        .put("days", days.toIntOrNull() ?: 30).put("uses_max", uses.toIntOrNull() ?: 1)
                        .put("hours", hours.toIntOrNull() ?: JSONObject.NULL).put("note_", note.ifBlank { null } ?: JSONObject.NULL)
                    // The server makes the code (create_access_code, as the library upload uses)
                    // and answers it as a JSON string.
                    val code = io(CreateAccessCodeCall(b)).trim().trim('"')
                    // These updates run only after the RPC returns, so a failed issue keeps the
                    // note and shows no new code. tick++ reloads both lists.
                    last = code; note = ""; tick++
                }, "تم إصدار الكود")
            }
            if (last.isNotEmpty()) {
                CaptionText("Code: $last")
            }
            Text("الأكواد")
        }
        val c = codes
        if (c == null) {
            item { Loading() }
        } else {
            items(c) { co ->
                val kindL = when (str(co, "kind")) { "custom" -> "خاص"; "premium" -> "بريميوم"; "instructor" -> "مطوّر"; else -> "ملف" }
                // A missing active flag counts as active, so the button offers to stop the code.
                val active = co.optBoolean("active", true)
                Card {
                    CaptionText(str(co, "code"))
                    CaptionText("$kindL — ${str(co, "item_title")}")
                    CaptionText("الاستخدام ${co.optInt("uses_count")}/${co.optInt("max_uses", 1)}")
                    // Only an active code can be stopped (revoke_code).
                    if (active) PrimaryButton("إيقاف") {
                        run({
                            io { Sb.rpc("revoke_code", JSONObject().put("cid", str(co, "id"))) }
                            tick++
                        }, "تم تحديث الكود")
                    }
                }
            }
        }
    }
}

// ── ADMIN STAFF / MEMBERS ──

@Composable
fun AdminStaff(me: JSONObject) {
    var q by remember { mutableStateOf("") }
    val tick = remember { mutableIntStateOf(0) }
    var list by remember { mutableStateOf<List<JSONObject>?>(null) }
    val perms = remember { mutableStateOf<Map<String, JSONObject>>(emptyMap()) }
    val (msg, run) = runner()
    // Each change to q restarts the effect, which cancels the search still running for the
    // previous text. Saving a permission bumps tick to refetch both users and permissions.
    LaunchedEffect(q, tick.intValue) {
        // The query is trimmed first and then has %, comma, parentheses and asterisk replaced by
        // spaces. So " a(b) " becomes "a b " before staffSearchQuery receives it.
        val query = q.trim().replace(Regex("[%,()*]"), " ")
        list = try { io(staffSearchQuery(query)) } catch (e: Exception) { emptyList() }
        // associateBy keeps the last row for a repeated user_id. A user with no row gets no entry,
        // and all of their toggles show off.
        perms.value = try { io(staffAdminPermissionsQuery).associateBy { str(it, "user_id") } } catch (e: Exception) { emptyMap() }
    }

    Column(Modifier.padding(horizontal = 12.dp)) {
        Field(q, { q = it }, "ابحث باسم المستخدم لتعيين مشرف أو مسؤول")
        ErrorLine(msg)
        val l = list
        when {
            l == null -> Loading()
            l.isEmpty() -> Empty("لا نتائج")
            else -> LazyColumn {
                items(l) { u ->
                    val userId = str(u, "id")
                    val p = perms.value[userId]
                    Card {
                        // Only the first eight characters of the id are shown.
                        CaptionText("${str(u, "full_name")} — معرّف: ${userId.take(8)}")
                        PERMS.forEach { (key, label) ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Toggle(key, p?.optBoolean(key, false) == true, PermissionToggle(userId, key, run, perms, tick))
                                CaptionText(label)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Saves one staff permission change ([k] set to [v] for [id]), then bumps [tick] to reload. */
internal fun savePermission(run: (suspend () -> Unit, String) -> Unit, perms: MutableState<Map<String, JSONObject>>, tick: MutableIntState, id: String, k: String, v: Boolean) {
    // A user with no stored permissions starts from an empty object, so every key except the
    // toggled one saves as false.
    val c = perms.value[id] ?: JSONObject()
    run({
        // The full set of PERMS keys is always written. For example, a stored {can_ban: true}
        // with can_verify switched on saves can_verify and can_ban as true and the other four
        // as false. Stored keys outside PERMS are not sent.
        io(AdminStaffSetPAction(id, k, v, c))
        tick.intValue++
    }, "تم حفظ الصلاحيات")
}

// Staff row handlers (AdminStaffItemContent). "ترقية إلى مدير عام" turns every PERMS flag on for an admin
// through the same set_permissions save as savePermission; "ترقية" makes the user an admin (set_role);
// "إزالة الحسابات" bans the account with the administration's fixed reason (ban_user).
internal fun adminStaffGrantAll(run: (suspend () -> Unit, String) -> Unit, aId: String, tick: MutableIntState): () -> Unit =
    { run({ io(AdminStaffSetPAction(aId, "", true, JSONObject(PERMS.associate { it.first to true }))); tick.intValue++ }, "تم حفظ الصلاحيات") }
internal fun adminStaffMakeAdmin(run: (suspend () -> Unit, String) -> Unit, aId: String, tick: MutableIntState): () -> Unit = SetAdminRoleClick(run, aId, tick)
internal fun adminStaffBan(run: (suspend () -> Unit, String) -> Unit, aId: String, tick: MutableIntState): () -> Unit =
    { BanAction({ f, ok -> run(f, ok ?: "") }, aId, tick)("حظر من الإدارة") }
internal fun adminStaffCheck(aId: String, k: String, run: (suspend () -> Unit, String) -> Unit, perms: MutableState<Map<String, JSONObject>>, tick: MutableIntState): (Boolean) -> Unit =
    PermissionToggle(aId, k, run, perms, tick)

// ── ADMIN PAYMENTS ──

@Composable
fun AdminPayments() {
    var rows by remember { mutableStateOf<List<JSONObject>?>(null) }
    var urls by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    var tick by remember { mutableIntStateOf(0) }
    // why is held once for the whole screen, so the reason field on every card shows and edits the
    // same text.
    var why by remember { mutableStateOf("") }
    val (msg, run) = runner()
    LaunchedEffect(tick) {
        // rows is set before the receipt URLs are fetched, so the list appears at once while links
        // keep their previous values.
        val r = try { io(PendingPaymentRequests) } catch (e: Exception) { emptyList() }
        rows = r
        val m = mutableMapOf<String, String>()
        for (row in r) {
            // URLs are fetched one row at a time. A row whose fetch fails gets no entry, and its
            // card shows no receipt link.
            try { m[str(row, "id")] = io(PaymentProofUrlAction(row)) } catch (e: Exception) { }
        }
        urls = m
    }

    Column(Modifier.padding(horizontal = 12.dp)) {
        Text("لا تضغط تأكيد إلا بعد التأكد من وصول المبلغ فعليًا بنفس الرقم المرجعي.", fontSize = 12.sp)
        ErrorLine(msg)
        val l = rows
        when {
            l == null -> Loading()
            l.isEmpty() -> Empty("لا طلبات دفع معلّقة")
            else -> LazyColumn {
                items(l) { p ->
                    Card {
                        CaptionText("الطالب: ${str(p, "profile_name")}")
                        CaptionText("المرجع: ${str(p, "reference")}  |  المبلغ: ${str(p, "amount_egp")}")
                        // take(19) keeps an ISO-8601 timestamp to the second, dropping any
                        // fraction and offset.
                        CaptionText(str(p, "created_at").take(19))
                        val u = urls[str(p, "id")]
                        if (u != null) OpenLink("📄 فتح إيصال الطالب", u)
                        Field(why, { why = it }, "سبب الرفض")
                        BtnRow {
                            PrimaryButton("تأكيد") {
                                run({
                                    io { Sb.rpc("decide_payment", JSONObject().put("req", str(p, "id")).put("approve", true)) }
                                    tick++
                                }, "تم تأكيد الدفع")
                            }
                            DangerBtn("رفض") {
                                run({
                                    // The reason is read before the call and checked for blank
                                    // text. The field is cleared only after the rejection
                                    // succeeds.
                                    val n = why
                                    if (n.isBlank()) throw Exception("اكتب سبب الرفض")
                                    io(RejectPaymentAction(p, mutableStateOf(n)))
                                    why = ""
                                    tick++
                                }, "تم رفض الدفع")
                            }
                        }
                    }
                }
            }
        }
    }
}

// ── ADMIN PREMIUM REQUESTS ──

@Composable
fun AdminPremiumRequests() {
    var rows by remember { mutableStateOf<List<JSONObject>?>(null) }
    var tick by remember { mutableIntStateOf(0) }
    val (msg, run) = runner()
    LaunchedEffect(tick) {
        rows = try { io(PremiumRequestsFetch) } catch (e: Exception) { emptyList() }
    }

    Column(Modifier.padding(horizontal = 12.dp)) {
        Text("لا يُفعَّل Premium إلا بعد أن تتأكد أن المبلغ وصل فعليًا.", fontSize = 12.sp)
        ErrorLine(msg)
        val l = rows
        when {
            l == null -> Loading()
            l.isEmpty() -> Empty("لا طلبات Premium")
            else -> LazyColumn {
                items(l) { req ->
                    Card {
                        CaptionText("المستخدم: ${str(req, "user_name")}")
                        CaptionText("المرجع: ${str(req, "reference")}  |  المبلغ: ${str(req, "amount_egp")} EGP")
                        CaptionText(str(req, "created_at").take(19))
                        BtnRow {
                            PrimaryButton("تأكيد وتفعيل Premium") {
                                run({
                                    io(PremiumDecideAction(req))
                                    tick++
                                }, "تم تفعيل Premium")
                            }
                            DangerBtn("رفض") {
                                run({
                                    // Rejection always sends this fixed note. There is no
                                    // per-request reason field here.
                                    io { Sb.rpc("decide_premium", JSONObject().put("req", str(req, "id")).put("approve", false).put("why", "الرقم المرجعي غير مطابق أو المبلغ لم يصل")) }
                                    tick++
                                }, "تم رفض الطلب")
                            }
                        }
                    }
                }
            }
        }
    }
}

// ── ADMIN AUDIT ──

@Composable
fun AdminAudit() {
    var rows by remember { mutableStateOf<List<JSONObject>?>(null) }
    // Keyed on Unit, so the log loads once each time the screen enters composition, and nothing on
    // this screen reloads it.
    LaunchedEffect(Unit) {
        rows = try { io(AuditLogLoader) } catch (e: Exception) { emptyList() }
    }
    val l = rows
    if (l == null) {
        Loading()
    } else if (l.isEmpty()) {
        Empty("السجل فارغ")
    } else {
        LazyColumn(Modifier.padding(horizontal = 12.dp)) {
            items(l) { a ->
                Card { CaptionText("${str(a, "actor")} — ${str(a, "action")} — ${str(a, "at").take(16)}") }
            }
        }
    }
}
