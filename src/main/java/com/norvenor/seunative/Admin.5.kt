/*
 * Shows the admin a screen of pending verification requests and lets them approve or reject each
 * one. A LaunchedEffect keyed on a tick counter fetches the list on a background call, and
 * changing the tick repeats the fetch. Each row's JSON feeds a card with two document images and
 * two decision buttons. Both buttons send the same server call, differing only in the approve
 * flag, through the shared runner.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

// Admin list of pending verification requests; bumping the tick reloads the list.
@Composable
fun AdminVerify() {
    // Null means the fetch is still running and is kept apart from an empty result, so the spinner
    // and the empty message never mix.
    var rows by remember { mutableStateOf<List<JSONObject>?>(null) }
    // Any change to this counter restarts the LaunchedEffect below, which replaces rows with a
    // fresh fetch.
    var tick by remember { mutableIntStateOf(0) }
    // Only the error state and the runner are used; the middle element is ignored.
    val (err, _, run) = rpcRunner()
    LaunchedEffect(tick) {
        // A failed load shows an empty list instead of spinning forever.
        rows = try { io { Fns.listVerificationRequests() } } catch (e: Exception) { emptyList() }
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
                    val pid = row.optString("professionalId", "")
                    AdminListCard {
                        Text("طلب توثيق — ${row.optJSONObject("request")?.optString("requestedRole","") ?: ""}", style=BF,color=WHITE,fontWeight=FontWeight.Bold,fontSize=12.sp,modifier=Modifier.fillMaxWidth(),textAlign=TextAlign.Right)
                        Text("Pro ${pid.take(8)}", style=LF,modifier=Modifier.fillMaxWidth(),textAlign=TextAlign.Right)
                        AdminIdImg(row.optString("licenseDocument",""), "رخصة مهنية", row.optString("licenseNumber","—"), Modifier.fillMaxWidth().aspectRatio(3f/2f))
                        // A blank certificate code shows a dash, and longer codes are cut to 20
                        // characters, e.g. 25 characters show as 20.
                        AdminIdImg(row.optString("idDocument",""),      "بطاقة هوية",   "Code: ${row.optString("certificateCode","").ifBlank { "—" }.take(20)}", Modifier.fillMaxWidth().aspectRatio(3f/2f))
                        // The name is read from the nested request object, and the top-level field
                        // is used only when that object is missing, since optString returns blank
                        // rather than null.
                        BtnGreen("✅ قبول") { run({ Fns.call("adminDecideVerificationRequest", mapOf("professionalId" to pid, "professionalName" to (row.optJSONObject("request")?.optString("professionalName","") ?: row.optString("professionalName","")), "adminUid" to "", "adminName" to "Admin", "approve" to true)) }, "تم القبول"); tick++ }
                        Spacer(Modifier.height(4.dp))
                        BtnRed("❌ رفض") { run({ Fns.call("adminDecideVerificationRequest", mapOf("professionalId" to pid, "professionalName" to (row.optJSONObject("request")?.optString("professionalName","") ?: row.optString("professionalName","")), "adminUid" to "", "adminName" to "Admin", "approve" to false)) }, "تم الرفض"); tick++ }
                    }
                }
            }
        }
    }
}
