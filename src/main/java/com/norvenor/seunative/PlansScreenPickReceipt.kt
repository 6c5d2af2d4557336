/*
 * Reads the picked image, uploads it under the user's folder in the private payment-proofs bucket,
 * and stores its path there in receiptPath for the request (the admin signs that path).
 */
package com.norvenor.seunative

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

/** Upload the selected receipt to the `payment-proofs` bucket under
 *  `<uid>/receipt-<ts>.jpg`. */
internal suspend fun plansScreenPickReceipt(
  ctx: Context, uri: Uri, uploading: MutableState<Boolean>,
  msg: MutableState<String>, receiptPath: MutableState<String>,
) { uploading.value = true; msg.value = ""
    try {
      // A null stream turns into an ApiError, which the catch below handles like any upload
      // failure.
      val bytes = io { ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } }
        ?: throw ApiError("تعذر قراءة الصورة")
      val type = ctx.contentResolver.getType(uri) ?: "image/jpeg"
      // The name always ends in .jpg, whatever the content type, and the millisecond timestamp
      // keeps uploads apart.
      val path = "${Sb.uid}/receipt-${System.currentTimeMillis()}.jpg"
      io { Sb.upload("payment-proofs", path, bytes, type) }
      receiptPath.value = path
    } catch (e: Exception) { msg.value = "تعذر رفع الإيصال؛ أرسل الطلب بدونه" }
    uploading.value = false }
