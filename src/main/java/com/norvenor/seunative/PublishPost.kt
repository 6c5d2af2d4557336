/*
 * Creates a post. If media is attached, its bytes are read from the content URI and uploaded under
 * the author's id, and the row gets the public URL and media type. The row is then inserted, the
 * compose state is reset and the feed is reloaded. composeBusy stays true for the run, and
 * failures go into err instead of propagating.
 */
package com.norvenor.seunative

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/** Publish — upload the attachment to the public "post-media" bucket (if any)
 *  and insert a post row, then back to the feed. */
internal class PublishPost(
    private val uid: String,
    private val body: String,
    private val composeBusy: MutableState<Boolean>,
    private val composeMedia: MutableState<Uri?>,
    private val context: Context,
    private val composeMime: MutableState<String>,
    private val text: MutableState<String>,
    private val composeKind: MutableState<String>,
    private val composing: MutableState<Boolean>,
    private val videosOnly: MutableState<Boolean>,
    private val posts: MutableState<List<JSONObject>>,
    private val loading: MutableState<Boolean>,
    private val authors: MutableState<in Map<String, JSONObject>>,
    private val likes: MutableState<Map<String, Int>>,
    private val mine: MutableState<Set<String>>,
    private val saved: MutableState<Set<String>>,
    private val reposted: MutableState<Set<String>>,
    private val comments: MutableState<Map<String, Int>>,
    private val err: MutableState<String>,
) {
    suspend operator fun invoke() {
        composeBusy.value = true
        try {
            val obj = JSONObject().put("author", uid).put("body", body).put("kind", "post")
            val uri = composeMedia.value
            if (uri != null) {
                // A null stream becomes an ApiError, so its fixed message reaches err.
                val bytes = io { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }
                    ?: throw ApiError("تعذر قراءة الملف")
                // A blank MIME defaults to JPEG. Any MIME starting with "video" gives mp4 and
                // media_type video; all others give jpg and image, so "image/png" is also stored
                // as .jpg.
                val mime = composeMime.value.ifBlank { "image/jpeg" }
                val ext = if (mime.startsWith("video")) "mp4" else "jpg"
                // The path is the uid folder plus a millisecond timestamp, for example
                // uid/<millis>.mp4.
                val path = "$uid/${System.currentTimeMillis()}.$ext"
                io { Sb.upload("post-media", path, bytes, mime) }
                obj.put("image_path", Sb.publicUrl("post-media", path))
                    .put("media_type", if (mime.startsWith("video")) "video" else "image")
            }
            io { Sb.insert("posts", obj) }
            // The draft is reset only after the insert succeeds, so a failed publish keeps it for
            // another try.
            text.value = ""; composeMedia.value = null; composeKind.value = "text"; composing.value = false
            homeScreenLoad(videosOnly, posts, loading, authors, likes, uid, mine, saved, reposted, comments, err)
        } catch (e: ApiError) { err.value = e.message ?: "خطأ" }
        catch (e: Exception) { err.value = "تعذر النشر" }
        composeBusy.value = false
    }
}
