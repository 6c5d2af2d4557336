/*
 * Posts a picked image or video as a story: bytes are read in io, size-checked by media kind,
 * uploaded under a per-user timestamped path, recorded, then the story row is reloaded. Callers
 * watch busy and err.
 */
package com.norvenor.seunative

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import org.json.JSONObject

// Uploads the picked image or video as a story, then reloads the story row.
internal suspend fun pickStory(
    ctx: Context, uri: Uri, uid: String, busy: MutableState<Boolean>, err: MutableState<String?>,
    stories: MutableState<List<JSONObject>>, authors: MutableState<Map<String, JSONObject>>, seen: MutableState<Set<String>>,
) {
    busy.value = true; err.value = ""
    try {
        val bytes = io(ReadMediaBytes(ctx, uri)) ?: throw ApiError("تعذر قراءة الملف")
        val mime = ctx.contentResolver.getType(uri) ?: "image/jpeg"
        val isVideo = mime.startsWith("video/")
        // Videos may be up to 30 MiB (31457280 bytes), images 5 MiB (5242880 bytes).
        if (bytes.size > (if (isVideo) 30 else 5) * 1024 * 1024) {
            throw ApiError(if (isVideo) "الفيديو أقل من 30MB" else "الصورة أقل من 5MB")
        }
        // Other subtypes, e.g. video/quicktime, get "jpg".
        val type = when { mime.endsWith("png") -> "png"; mime.endsWith("webp") -> "webp"; mime.endsWith("mp4") -> "mp4"; else -> "jpg" }
        val path = "$uid/story-${System.currentTimeMillis()}.$type"
        io(UploadMedia(path, bytes, mime))
        // Runs only after the upload succeeds, so the saved path exists.
        io(InsertStory(uid, path, isVideo))
        loadStories(stories, authors, uid, seen, err)
    } catch (e: ApiError) { err.value = e.message ?: "تعذّر نشر القصة" }
    catch (e: Exception) { err.value = "تعذّر نشر القصة" }
    // Reached after success or either catch branch.
    busy.value = false
}
