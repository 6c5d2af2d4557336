/*
 * Uploads a picked image as the user's cover, following the avatar flow but handing the read, the
 * upload and the profiles update to ReadMediaBytes, UploadFile and SaveCoverUrl. The
 * coverUploading flag is set for the whole attempt, err gets failure text, and onMe receives a
 * profile copy with cover_url set.
 */
package com.norvenor.seunative

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun pickCoverUpload(ctx: Context, uri: Uri, uid: String, me: JSONObject, onMe: (JSONObject) -> Unit, coverUploading: MutableState<Boolean>, err: MutableState<String>) {
    coverUploading.value = true
    err.value = ""
    try {
        val bytes = io { ReadMediaBytes(ctx, uri).invoke() }
            ?: throw ApiError("تعذر قراءة الصورة".tr())
        if (bytes.size > 5 * 1024 * 1024) throw ApiError("الصورة 5MB")
        val mime = ctx.contentResolver.getType(uri) ?: "image/jpeg"
        val path = "$uid/cover-${System.currentTimeMillis()}.jpg"
        io { UploadFile(path, bytes, mime).invoke() }
        val url = Sb.publicUrl("avatars", path)
        io { SaveCoverUrl(uid, url).invoke() }
        onMe(JSONObject(me.toString()).put("cover_url", url))
    } catch (e: ApiError) {
        err.value = e.message ?: "تعذر رفع الصورة".tr()
    } catch (e: Exception) {
        err.value = "تعذر رفع الصورة".tr()
    }
    coverUploading.value = false
}
