/*
 * Uploads a picked image as a group's photo, then records its public URL by RPC, reporting
 * progress, errors and success through the caller's Compose states.
 */
package com.norvenor.seunative

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun uploadGroupPhoto(
    ctx: Context,
    uri: Uri,
    chatId: String,
    uploadingPhoto: MutableState<Boolean>,
    err: MutableState<String>,
    photo: MutableState<String>,
    note: MutableState<String>,
) {
    uploadingPhoto.value = true
    err.value = ""
    try {
        val uid = Sb.uid ?: throw ApiError("غير مسموح أو تعذّر التنفيذ")
        val bytes = io { ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } }
            ?: throw ApiError(tr("تعذر رفع الصورة"))
        // Caps files at 5 MiB (5,242,880 bytes), checked before any upload starts.
        if (bytes.size > 5 * 1024 * 1024) throw ApiError(tr("الصورة 5MB"))
        val type = ctx.contentResolver.getType(uri) ?: "image/jpeg"
        val path = GroupLogic.groupPhotoPath(uid, chatId, System.currentTimeMillis())
        io { Sb.upload("avatars", path, bytes, type) }
        val publicUrl = Sb.publicUrl("avatars", path)
        io { Sb.rpc("group_set_photo", JSONObject().put("c", chatId).put("p", publicUrl)) }
        // Reached only after both the upload and the RPC succeed; any failure leaves photo and
        // note unchanged.
        photo.value = publicUrl
        note.value = tr("تم تحديث صورة المجموعة")
    } catch (e: ApiError) {
        err.value = e.message ?: tr("تعذر رفع الصورة")
    } catch (e: Exception) {
        err.value = tr("تعذر رفع الصورة")
    }
    // Sits after the try so the flag clears on success and on caught errors alike.
    uploadingPhoto.value = false
}
