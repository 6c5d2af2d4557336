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
                io { decidePending(item, approve) }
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
            // loadRow, or null when it returns no rows.
            perm = AdminPerm.from(
                role, if (role == "owner") null else io { loadRow() }.firstOrNull()
            )
        } catch (e: Exception) {
            err = e.message ?: "تعذر التحميل"
        }
        // Each count has its own try block, so one failing load keeps its previous value and does
        // not stop the loads after it.
        try {
            users = io { loadUsers() }.size
        } catch (e: Exception) {
        }
        try {
            files = io { loadFiles() }.size
        } catch (e: Exception) {
        }
        try {
            reportsCount = io { loadReports() }.size
        } catch (e: Exception) {
        }
        try {
            // If either loadPays or loadVers throws, the whole block is skipped, so both pending
            // and items keep their old values.
            val pays = io { loadPays() }
            val vers = io { loadVers() }
            pending = pays.size + vers.size
            val list = mutableListOf<PendingUi>()
            for (pay in pays) {
                val uid = pay.str("user_id")
                // If the profile lookup fails or finds no row, the name falls back to the first
                // eight characters of the user id and the avatar is null.
                val prof = try {
                    io { loadProfile(uid) }.firstOrNull()
                } catch (e: Exception) {
                    null
                }
                // If the receipt load throws, it becomes an empty string, and the takeIf below
                // turns a blank URL into null.
                val receiptUrl = try {
                    io { loadReceipt(pay) }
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
                    io { loadProfile(uid) }.firstOrNull()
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
                { section = "users" },
                { section = "library" },
                { section = "notifications" },
                { section = "forcestop" },
                bellBadge,
                onBack,
                onBell,
                onGear,
            )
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
            // The section keys here are set only by the dashboard callbacks, and any other value
            // renders nothing below the back row.
            when (current) {
                "users" -> AdminUsersScreen(me, p, bellBadge, { section = null }, onBell, onGear)
                "library" -> AdminCodes(p.owner)
                "notifications" -> AdminGeneralNotifications()
                "forcestop" -> AdminOwnerTools(bellBadge, { section = null }, onBell, onGear)
                else -> {}
            }
        }
        // The message holds the last decide error and is shown under whichever view is open.
        if (msg.isNotBlank()) Text(msg, Modifier.padding(horizontal = 17.dp, vertical = 4.dp), color = Navy, fontSize = 13.sp)
    }
}
