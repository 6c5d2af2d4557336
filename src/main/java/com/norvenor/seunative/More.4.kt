/*
 * Composable screen that loads premium plans and a payment QR image once on entry, lets the user
 * pick a plan, attach a transfer receipt image and enter a transaction ID, then submits them and
 * shows the result under the content. All state is remembered Compose state. Two LaunchedEffect
 * blocks fill plans and qr. Upload and submit run in the remembered coroutine scope, toggling
 * uploading or submitting and writing msg. A receipt uploaded first supplies receiptUrl to the
 * submission, but submitting with an empty receiptUrl is not blocked.
 */
package com.norvenor.seunative

import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * الاشتراك المميز. الأسعار تُقرأ من الخطط؛ أسعار افتراضية في حال غيابها.
 */
@Composable
fun PlansScreen(
    me: JSONObject,
    onBack: () -> Unit = {},
    onBell: () -> Unit = {},
    onGear: () -> Unit = {},
    bellBadge: Int = 0,
) {
    var plans by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var msg by remember { mutableStateOf("") }
    // Starts at 1 and is sent unchanged to createInstapayRequest; later values come only from the
    // PremiumContent callback.
    var selected by remember { mutableStateOf(1) }
    var showTransfer by remember { mutableStateOf(false) }
    var txId by remember { mutableStateOf("") }
    var receiptUrl by remember { mutableStateOf("") }
    var uploading by remember { mutableStateOf(false) }
    var submitting by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val clipboard = LocalClipboardManager.current

    LaunchedEffect(Unit) {
        // On failure plans stays empty, so both prices below use their defaults.
        try { plans = io { fetchPlans() } } catch (e: Exception) { msg = "تعذر تحميل الخطط" }
    }

    /* نختار خطط الفترة (شهر/سنة) حسب نوعها. */
    val premiumPlans = plans.filter { it.str("kind") == "premium" }
    val monthPlan = premiumPlans.firstOrNull { it.str("period") == "month" }
    // A missing month plan or a blank price_egp both give "150"; a plan priced "200" gives "200".
    val monthPrice = monthPlan?.str("price_egp").orEmpty()
        .let { if (it.isNotBlank()) it else "150" }
    val yearPlan = premiumPlans.firstOrNull { it.str("period") == "year" }
    val yearPrice = yearPlan?.str("price_egp").orEmpty()
        .let { if (it.isNotBlank()) it else "900" }

    var qr by remember { mutableStateOf<ImageBitmap?>(null) }

    /* صورة QR لانستا باي: صف instapay أولاً ثم أي صف فيه qr_data. */
    LaunchedEffect(Unit) {
        try {
            val rows = io { fetchRows() }
            val row = rows.firstOrNull {
                it.str("key") == "instapay" && it.str("qr_data").isNotBlank()
            } ?: rows.firstOrNull { it.str("qr_data").isNotBlank() }
            val qrData = row?.str("qr_data").orEmpty()
            if (qrData.isNotBlank()) {
                // For "data:image/png;base64,XYZ" this yields "XYZ"; a string without the marker
                // is decoded whole.
                val base64 = qrData.substringAfter("base64,", qrData)
                val bytes = Base64.decode(base64, Base64.DEFAULT)
                // decodeByteArray returns null for bytes it cannot decode, leaving qr null; a
                // Base64 decode error is swallowed by the empty catch.
                qr = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
            }
        } catch (e: Exception) { }
    }

    fun submitInstapay() {
        // Blocks a blank ID and a second submission while one is still in flight.
        if (txId.isBlank() || submitting) return
        scope.launch {
            submitting = true; msg = ""
            try {
                io { createInstapayRequest(selected, txId, receiptUrl) }
                msg = "تم إرسال طلبك للمراجعة"
                // Inputs are cleared only on success, so a failed attempt can be retried as
                // entered.
                txId = ""; receiptUrl = ""
            } catch (e: Exception) {
                msg = e.message ?: "تعذر الإرسال"
            } finally {
                submitting = false
            }
        }
    }

    fun uploadReceipt(uri: Uri?) {
        // A cancelled picker delivers null, which is ignored.
        if (uri == null) return
        scope.launch {
            uploading = true; msg = ""
            try {
                // On failure receiptUrl keeps its previous value.
                receiptUrl = io { uploadTransferReceipt(ctx, uri) }
            } catch (e: Exception) {
                msg = tr("تعذر رفع صورة التحويل")
            } finally {
                uploading = false
            }
        }
    }

    val pickReceipt = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uploadReceipt(uri)
    }

    // Restricts the picker to images; openReceiptPicker is what the content's receipt button
    // calls.
    val openReceiptPicker = rememberMediaAccess {
        pickReceipt.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 16.dp)
    ) {
        // The content only learns whether a receipt exists, not its URL.
        PremiumContent(
            tr("بريميوم والتوثيق"), monthPrice, yearPrice,
            selected, { selected = it },
            qr,
            uploading, receiptUrl.isNotBlank(), { openReceiptPicker() },
            txId, { txId = it }, submitting, { submitInstapay() },
            bellBadge, onBack, onBell, onGear,
        )
        // Upload and submit clear msg when they start, so only the latest outcome is shown.
        if (msg.isNotBlank()) {
            Text(msg, color = Navy, fontSize = 13.sp,
                modifier = Modifier.padding(horizontal = 17.dp, vertical = 6.dp))
        }
    }
}
