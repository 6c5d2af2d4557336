/*
 * Renders the home feed: a collapsed prompt for writing a post, an error line, a loading skeleton
 * or empty message, and a list of posts whose like, follow, save, delete, edit, menu, repost and
 * quote actions call Sb in a coroutine scope. All screen state is held in remembered
 * mutableStates. When no preview is passed, a LaunchedEffect keyed on videosOnly fills that state
 * through load. With a preview, the initial values come from it, loading starts false and no media
 * picker is registered. One bottom sheet writes a post by uploading any media first and then
 * calling Sb.createPost, and another shows comments for the opened post; both call load again
 * afterwards.
 */
package com.norvenor.seunative

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.json.JSONObject

// ── الرئيسية — منشورات + إعجاب ──
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    me: JSONObject, onOpenReels: () -> Unit = {}, onOpenAuthor: (String) -> Unit = {},
    preview: HomePreview? = null,
) {
    // When Sb.uid is null, uid becomes empty. An empty uid hides the follow action and makes the
    // post button show a sign-in toast instead of posting.
    val uid = Sb.uid ?: ""
    val posts = remember { mutableStateOf<List<JSONObject>>(preview?.posts ?: emptyList()) }
    val authors = remember { mutableStateOf<Map<String, JSONObject>>(preview?.authors ?: emptyMap()) }
    val likes = remember { mutableStateOf<Map<String, Int>>(preview?.likes ?: emptyMap()) }
    val mine = remember { mutableStateOf<Set<String>>(preview?.mine ?: emptySet()) }
    val saved = remember { mutableStateOf<Set<String>>(preview?.saved ?: emptySet()) }
    val comments = remember { mutableStateOf<Map<String, Int>>(preview?.comments ?: emptyMap()) }
    // Loading starts true only when live data must be fetched, so preview content shows at once
    // without the skeleton.
    val loading = remember { mutableStateOf(preview == null) }
    val err = remember { mutableStateOf("") }
    // إنشاء منشور (مربع تأليف مطوي)
    val composing = remember { mutableStateOf(false) }
    // Only "video" selects the VideoOnly picker request in the sheet's effect. Any kind other than
    // "text" opens the picker automatically when the sheet appears without media.
    val composeKind = remember { mutableStateOf("text") } // text | image | video
    val context = LocalContext.current
    val composeMedia = remember { mutableStateOf<Uri?>(null) }
    // Filled from the content resolver, or empty if the type is unknown. Only a "video" prefix
    // counts as video, so an empty or unknown type is posted and shown as an image.
    val composeMime = remember { mutableStateOf("") }
    val composeBusy = remember { mutableStateOf(false) }
    // لا منتقي وسائط في وضع المعاينة
    val pm = if (preview != null) null else rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) { composeMedia.value = uri; composeMime.value = context.contentResolver.getType(uri) ?: "" }
    }
    // Kept in state so the sheet's effect and the add-media button can change what the picker
    // accepts. openComposePicker reads whatever request is current at launch time.
    val composeMediaReq = remember { mutableStateOf(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)) }
    // pm is null in preview mode, so the safe call launches nothing there.
    val openComposePicker = rememberMediaAccess { pm?.launch(composeMediaReq.value) }
    val text = remember { mutableStateOf("") }
    val openPost = remember { mutableStateOf<JSONObject?>(null) }
    // Starts empty even with a preview; only load fills it.
    val reposted = remember { mutableStateOf<Set<String>>(emptySet()) }
    val videosOnly = remember { mutableStateOf(false) }  // تبديل "فيديوهات" داخل المنشورات

    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // Changing videosOnly restarts this effect, which cancels a running load and starts a new one
    // with the new value.
    LaunchedEffect(videosOnly.value) {
        if (preview == null) {
            // Set before calling load so the skeleton row appears while data is fetched.
            loading.value = true
            load(videosOnly, posts, loading, authors, likes, uid, mine, saved, reposted, comments, err)
        }
    }
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp)) {
    item {
        // مربع إنشاء منشور مطوي — يفتح شيت التأليف
        Row(Modifier.fillMaxWidth().padding(12.dp, 10.dp).clip(RoundedCornerShape(20.dp))
                .background(Color.White).clickable { composeKind.value = "text"; composing.value = true }
                .padding(14.dp, 12.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Outlined.Edit, null, tint = Red, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text("ماذا يدور في ذهنك اليوم؟", fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text("شارك نصاً أو صورة للأصدقاء", fontSize = 12.sp)
            }
        }
    }
    item {
        val eMsg = err.value
        if (eMsg.isNotBlank()) Text(eMsg, color = Red, fontSize = 12.sp,
            modifier = Modifier.padding(12.dp, 4.dp))
    }
    // The skeleton and the empty message are exclusive, and loading takes priority. The posts
    // items below are emitted in every case, so posts already loaded stay visible under the
    // skeleton during a reload.
    if (loading.value) item { RowSkeleton() } else if (posts.value.isEmpty()) {
    item { Text("لا توجد منشورات بعد. ابدأ بنشر أول منشور!", fontSize = 14.sp,
        modifier = Modifier.padding(16.dp)) }
    }
        // مفتاح ثابت لكل منشور
        items(posts.value, key = { p -> str(p, "id").ifBlank { str(p, "permlink").ifBlank { p.toString() } } }) { p ->
    run {
        // Falls back to permlink when id is blank. The same id keys the likes, mine, saved,
        // reposted and comments lookups and every Sb call for this post.
        val id = str(p, "id").ifBlank { str(p, "permlink") }
        val isMine = mine.value.contains(id)
        // A post counts as liked when its id is present in likes. The count shown is the stored
        // value, or 0 if absent.
        Post(p, authors.value[str(p, "username")], likes.value.containsKey(id), (likes.value[id] ?: 0).toLong(),
            onLike = {
                scope.launch {
                    // The local map changes only after the server call succeeds. It toggles: an
                    // absent id is set to 1, a present one is removed. For example, likes {a: 5}
                    // becomes {} after tapping a, so that post shows as not liked with count 0.
                    if (Sb.reactToPost(id, "like")) {
                        val cur = likes.value.toMutableMap(); val had = cur[id] != null
                        if (had) cur.remove(id) else cur[id] = 1; likes.value = cur
                    } else ctx.ui { Helpers.showToast("تعذّر الإعجاب", "warn") }
                } },
            onFollow = if (uid.isNotBlank() && !isMine) { { scope.launch {
                // Offered only to a signed-in user on someone else's post; otherwise onFollow is
                // null.
                if (Sb.followUser(str(p, "username"))) {
                    ctx.ui { Helpers.showToast("تمت متابعة " + Helpers.displayName(str(p, "username")), "success") }
                } else ctx.ui { Helpers.showToast("تعذّرت المتابعة", "warn") }
            } } } else null,
            onSave = { scope.launch { Sb.savePost(id, str(p, "permlink"))
                // Runs after savePost returns, whatever its result, and flips membership in the
                // local saved set.
                saved.value = if (saved.value.contains(id)) saved.value - id else saved.value + id } },
            isSaved = saved.value.contains(id),
            onComment = { openPost.value = p },
            onDelete = if (isMine) { { scope.launch { Sb.deletePost(id); ctx.ui { Helpers.showToast("تم حذف المنشور", "success") }
                // After the delete call, only posts whose "id" field equals id are dropped from
                // the local list; no reload happens.
                posts.value = posts.value.filterNot { str(it, "id") == id } } } } else null,
            onEdit = if (isMine) { { nt -> scope.launch { Sb.editPost(id, nt); ctx.ui { Helpers.showToast("تم تعديل المنشور", "success") } } } } else null,
            onMore = {
                showMoreMenu(ctx, p, saved.value.contains(id), onOpenAuthor, mine = isMine,
                    onPinned = { scope.launch { Sb.pinPost(id, true) } },
                    onBlock = { scope.launch { Sb.blockUser(str(p, "username"))
                        // Blocking drops every post by that username from the local list, not just
                        // this one.
                        posts.value = posts.value.filterNot { str(it, "username") == str(p, "username") } } },
                    onReport = { r -> scope.launch { Sb.submitReport(id, "post", str(p, "username"), r) } },
                    onHide = { scope.launch { Sb.hidePost(id); posts.value = posts.value.filterNot { str(it, "id") == id } } },
                    onAuthor = { onOpenAuthor(str(p, "username")) })
            },
            isReposted = reposted.value.contains(id),
            onRepost = { s, t -> scope.launch { Sb.repost(s, t) }; Unit },
            onQuote = { s, t -> scope.launch { Sb.quotePost(s, t) }; Unit },
            commentCount = (comments.value[id] ?: 0).toLong(),
            repostCount = (p.optJSONArray("repost_of")?.length() ?: 0).toLong(),
            onOpenReels = onOpenReels)
    }
        }
    }

    // مربع إنشاء منشور (bottom sheet) — نص / صورة / فيديو
    if (composing.value) ModalBottomSheet(onDismissRequest = { composing.value = false; composeMedia.value = null; composeKind.value = "text" }) {
        // Keyed on composing and composeKind. It picks VideoOnly for "video" and ImageOnly
        // otherwise, then opens the picker only for a non-text kind with nothing attached. The
        // collapsed prompt at the top sets kind "text", so opening the sheet from there never
        // auto-launches the picker.
        LaunchedEffect(composing.value, composeKind.value) {
            composeMediaReq.value = PickVisualMediaRequest(
                if (composeKind.value == "video") ActivityResultContracts.PickVisualMedia.VideoOnly
                else ActivityResultContracts.PickVisualMedia.ImageOnly)
            if (composing.value && composeMedia.value == null && composeKind.value != "text") openComposePicker()
        }
        Column(modifier = Modifier.padding(20.dp).imePadding()) {
            Text("إنشاء منشور", fontSize = 19.sp, fontWeight = FontWeight.Bold)
            Field(text.value, { text.value = it }, label = "بماذا تفكر؟")
            // مرفق: صورة أو فيديو
            if (composeMedia.value != null) {
                Row(modifier = Modifier.padding(top = 8.dp).clip(RoundedCornerShape(12.dp))
                        .background(Color(0xFFF3F5F9)).padding(12.dp, 9.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Icon(if (composeMime.value.startsWith("video")) Icons.Outlined.Videocam else Icons.Outlined.Image,
                        null, modifier = Modifier.size(20.dp), tint = Color(0xFF4A5468))
                    Spacer(Modifier.width(8.dp))
                    Text(if (composeMime.value.startsWith("video")) "فيديو مرفق" else "صورة مرفقة",
                        modifier = Modifier.weight(1f), fontSize = 14.sp)
                    // Clears both the uri and the type, so the next attachment's type is read
                    // fresh from the picker callback.
                    Text("إزالة", modifier = Modifier.clickable { composeMedia.value = null; composeMime.value = "" }
                        .padding(4.dp), color = Red, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            } else TextButton(onClick = {
                composeMediaReq.value = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
                openComposePicker()
            }) {
                // Tapping this resets the request to ImageAndVideo first, overriding the ImageOnly
                // or VideoOnly set by the effect.
                Text("➕ إضافة وسائط", fontSize = 13.sp, color = Red, fontWeight = FontWeight.Bold)
            }
            Button(onClick = { scope.launch {
                val ct = text.value.trim()
                // Without a uid, nothing is uploaded or posted and only the sign-in toast is
                // shown.
                if (uid.isNotBlank()) {
                    if (ct.isNotBlank() || composeMedia.value != null) {
                        composeBusy.value = true
                        // ارفع الصورة/الفيديو أولاً ثم انشر بالرابط
                        var murl = ""; var isVid = false
                        if (composeMedia.value != null) {
                            isVid = composeMime.value.startsWith("video")
                            val up = uploadToBunny(ctx, composeMedia.value!!, forceVideo = isVid)
                            // Any upload result not starting with "http" leaves murl empty. The &&
                            // below then short-circuits, so createPost is never called and the
                            // error message is set instead.
                            if (up.startsWith("http")) murl = up
                        }
                        // لا تنشر إن فشل رفع المرفق
                        val ok = (composeMedia.value == null || murl.isNotBlank()) &&
                            Sb.createPost(ct, image_url = if (murl.startsWith("http") && !isVid) murl else "",
                                video_url = if (murl.startsWith("http") && isVid) murl else "")
                        // Cleared before either branch, so the button is usable again after a
                        // failure and the sheet stays open with its text.
                        composeBusy.value = false
                        if (ok) {
                            // On success, all compose state is reset and the sheet is closed,
                            // leaving the kind at "text" for the next opening.
                            text.value = ""; composeMedia.value = null; composeMime.value = ""; composeKind.value = "text"; composing.value = false
                            ctx.ui { Helpers.showToast("تم النشر ✅", "success") }
                            // Reloads the feed so the new post comes from the server, with the
                            // current videosOnly filter.
                            load(videosOnly, posts, loading, authors, likes, uid, mine, saved, reposted, comments, err)
                        } else err.value = "تعذّر النشر — تحقق من الاتصال أو حجم الملف"
                    }
                } else ctx.ui { Helpers.showToast("سجّل الدخول للنشر", "warn") } } },
                enabled = text.value.isNotBlank() && !composeBusy.value,
                colors = ButtonDefaults.buttonColors(containerColor = Red)) {
                // The button needs non-blank text and no upload in progress; a spinner replaces
                // the label while busy.
                if (composeBusy.value) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = Color.White)
                else Text("نشر")
            }
            Spacer(Modifier.height(20.dp))
        }
    }

    // نافذة تعليقات
    openPost.value?.let { p ->
        ModalBottomSheet(onDismissRequest = { openPost.value = null })
        {
            // The sheet receives only the post's "id" field, without the permlink fallback used
            // elsewhere. Closing it clears openPost and reloads the feed so comment counts are
            // refreshed.
            CommentsSheet(str(p, "id"), onOpenAuthor = onOpenAuthor, onClosed = {
                openPost.value = null
                scope.launch { load(videosOnly, posts, loading, authors, likes, uid, mine, saved, reposted, comments, err) } })
        }
    }
}
