/*
 * Lets the owner switch a maintenance flag on or off. A LaunchedEffect keyed on refresh reads the
 * first app_settings row into maint. The buttons pass the admin_set_maintenance rpc to the run
 * function from rpcRunner, then increment refresh so the effect reads the flag again. Stopping the
 * app needs a dialog confirmation and sends the typed message, while restarting sends only p_on
 * false.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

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
            val row: JSONObject? = io { select("app_settings") }.firstOrNull()
            // An empty table gives a null row, so maint is null; a row without the key gives
            // false.
            row?.optBoolean("maintenance", false)
        } catch (e: Exception) {
            null
        }
    }
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        TrText("الإيقاف الإجباري (للمالك فقط)", fontWeight = FontWeight.Bold)
        TrText(if (maint==true) "التطبيق متوقف الآن لكل المستخدمين عدا المالك" else "التطبيق يعمل", fontSize = 13.sp)
        Field(msg, { msg = it }, "رسالة تظهر للمستخدمين")
        ErrorLine(err)
        // refresh++ follows the rpc inside the same block, so if rpc throws, the flag is not
        // re-read.
        if (maint==true) PrimaryButton("إعادة تشغيل التطبيق") { run({ io { rpc("admin_set_maintenance", JSONObject().put("p_on", false)) }; refresh++ }, "تم تشغيل التطبيق") }
        else PrimaryButton("إيقاف التطبيق بالكامل") { confirm = true }
        // The confirm button clears confirm before calling run, so the dialog closes at once, and
        // msg is read at click time as p_message.
        if (confirm) AlertDialog(onDismissRequest = { confirm = false },
            confirmButton = { TextButton({ confirm=false; run({ io { rpc("admin_set_maintenance", JSONObject().put("p_on", true).put("p_message", msg)) }; refresh++ }, "تم إيقاف التطبيق") }) { TrText("نعم أوقف التطبيق") } },
            dismissButton = { TextButton({ confirm = false }) { TrText("إلغاء") } }, title = { TrText("تأكيد إيقاف التطبيق") })
    }
}
