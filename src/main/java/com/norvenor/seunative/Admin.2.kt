/*
 * Holds the pieces of an admin screen for reviewing payment and recorded-copy requests and for
 * posting a general notice. Status, type and date tab lists pair a filter key with its label.
 * adminScreenDecide runs a decision in a coroutine and reports through shared states: busyId marks
 * the item in progress, msg shows the outcome, and tick is bumped after each success.
 * AdminGeneralNotifications keeps the notice text and message in remembered state and hands both
 * to sendNotice.
 */
package com.norvenor.seunative

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * One reviewable item; kind selects the decision path in adminScreenDecide, and raw keeps the full
 * JSON object for the decide calls.
 */
private data class PendingUi(
    val id: String, val kind: String, val title: String, val subtitle: String,
    val raw: JSONObject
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
        color = if (!enabled) Color.Gray else if (selected) Grad1 else AppGray,
        fontSize = 11.sp,
        fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.Normal,
        modifier = Modifier
            .background(if (selected) Grad1.copy(alpha = 0.10f) else AppBg, RoundedCornerShape(26.dp))
            .border(1.dp, if (selected) Grad1.copy(alpha = 0.55f) else AppLine, RoundedCornerShape(26.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 7.dp)
    )
}

/**
 * Any kind other than "payment" goes through decideRequest.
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
            if (ui.kind == "payment") io { decidePayment(ui, approve) } else io { decideRequest(ui, approve) }
            msg.value = if (approve) "تمت الموافقة" else "تم الرفض"
            // tick only increases after a successful decision.
            tick.intValue = tick.intValue + 1
        } catch (e: Exception) { msg.value = "مرفوض: ${e.message.orEmpty()}" }
        // Runs after both success and a caught exception, so the busy mark is always cleared.
        busyId.value = ""
    }
}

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
            Field(body.value, { body.value = it }, "نص الإشعار", singleLine = false)
            ErrorLine(msg.value)
            // Sending is enabled only when the text contains a non-blank character.
            PrimaryButton("إرسال", body.value.isNotBlank()) { sendNotice(scope, body, msg) }
        }
    }
}
