/*
 * Uploads a picked image as the user's avatar: it reads the image, checks its size, sends it to
 * Sb, saves the public URL on the profiles row, then passes onMe an updated copy of the profile.
 * The uploading flag is set for the whole attempt, and err gets any failure text.
 */
package com.norvenor.seunative

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun pickAvatarUpload(ctx: Context, uri: Uri, uid: String, me: JSONObject, onMe: (JSONObject) -> Unit, uploading: MutableState<Boolean>, err: MutableState<String>) {
    val fallback = "تعذر رفع الصورة"
    uploading.value = true
    err.value = ""
    try {
        val bytes = io {
            ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } ?: throw ApiError("تعذر")
        // The limit is 5,242,880 bytes, and it is checked before any network call.
        if (bytes.size > 5 * 1024 * 1024) throw ApiError("الصورة 5MB")
        val mime = ctx.contentResolver.getType(uri) ?: "image/jpeg"
        val path = "$uid/avatar-${System.currentTimeMillis()}.jpg"
        io { Sb.upload("avatars", path, bytes, mime) }
        val url = Sb.publicUrl("avatars", path)
        io { Sb.patch("profiles", "id=eq.$uid", JSONObject().put("avatar_url", url)) }
        // Copying me through its string form leaves the caller's object unchanged.
        onMe(JSONObject(me.toString()).put("avatar_url", url))
    } catch (e: ApiError) {
        err.value = e.message ?: fallback
    } catch (e: Exception) {
        err.value = "تعذر رفع الصورة"
    }
    uploading.value = false
}
