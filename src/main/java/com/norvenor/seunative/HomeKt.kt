/*
 * Renders the home feed: the story tray (StoriesRow, Home.kt) on top, a collapsed prompt for
 * writing a post, an error line, a loading skeleton
 * or empty message, and a list of posts whose like, follow, save, delete, edit, menu, repost and
 * quote actions call Sb in a coroutine scope. All screen state is held in remembered
 * mutableStates. When no preview is passed, a LaunchedEffect keyed on videosOnly fills that state
 * through homeScreenLoad. With a preview, the initial values come from it, loading starts false and no media
 * picker is registered. One bottom sheet writes a post by uploading any media first and then
 * calling Sb.createPost, and another shows comments for the opened post; both call homeScreenLoad again
 * afterwards.
 *
 * Also here: the post card (Post) with its more menu (showMoreMenu), the loading skeleton, the
 * media upload (uploadToBunny, into the public "post-media" bucket), the toast helpers and the
 * comment row.
 */
package com.norvenor.seunative

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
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
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import org.json.JSONObject

/** A post's key: its id, else its permlink. */
private fun postKey(p: JSONObject) = str(p, "id").ifBlank { str(p, "permlink") }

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
    val authors = remember { mutableStateOf<Map<String, JSONObject?>>(preview?.authors ?: emptyMap()) }
    val likes = remember { mutableStateOf<Map<String, Int>>(preview?.likes ?: emptyMap()) }
    val mine = remember { mutableStateOf<Set<String>>(preview?.mine ?: emptySet()) }
    // The posts the signed-in user likes (the load's likedByMe).
    val liked = remember { mutableStateOf<Set<String>>(emptySet()) }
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
    val mediaPicker = if (preview != null) null else rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) { composeMedia.value = uri; composeMime.value = context.contentResolver.getType(uri) ?: "" }
    }
    // Kept in state so the sheet's effect and the add-media button can change what the picker
    // accepts. openComposePicker reads whatever request is current at launch time.
    val composeMediaReq = remember { mutableStateOf(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)) }
    // mediaPicker is null in preview mode, so the safe call launches nothing there.
    val openComposePicker = rememberMediaAccess { mediaPicker?.launch(composeMediaReq.value) }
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
            homeScreenLoad(videosOnly, posts, loading, authors, likes, uid, liked, saved, reposted, comments, err)
        }
    }
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp)) {
    // The story tray sits at the top of the feed (with a preview, it shows the preview's stories).
    // and under it the collapsed composer (HomeScreenComposerItem).
    item { HomeScreenComposerItem(uid, me, preview, composing, composeKind)(this) }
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
        val id = postKey(p)
        val isMine = mine.value.contains(id) || str(p, "author") == uid
        // A post counts as liked when the user's own like is on it. The count shown is the stored
        // value, or 0 if absent.
        Post(p, authors.value[str(p, "author")], liked.value.contains(id), (likes.value[id] ?: 0).toLong(),
            onLike = {
                scope.launch {
                    // The local state changes only after the server call succeeds. It toggles the
                    // liked flag and moves the count by one: likes {a: 5} becomes {a: 4} after
                    // unliking a.
                    if (Sb.reactToPost(id, "like")) {
                        val cur = likes.value.toMutableMap(); val had = liked.value.contains(id)
                        cur[id] = (cur[id] ?: 0) + if (had) -1 else 1; likes.value = cur
                        liked.value = if (had) liked.value - id else liked.value + id
                    } else ctx.ui { Helpers.showToast("تعذّر الإعجاب", "warn") }
                } },
            onFollow = if (uid.isNotBlank() && !isMine) { { scope.launch {
                // Offered only to a signed-in user on someone else's post; otherwise onFollow is
                // null.
                if (Sb.followUser(str(p, "author"))) {
                    ctx.ui { Helpers.showToast("تمت متابعة " + Helpers.displayName(authors.value[str(p, "author")]?.str("full_name") ?: ""), "success") }
                } else ctx.ui { Helpers.showToast("تعذّرت المتابعة", "warn") }
            } } } else null,
            onSave = { scope.launch { Sb.savePost(id, str(p, "permlink"))
                // Runs after savePost returns, whatever its result, and flips membership in the
                // local saved set.
                saved.value = if (saved.value.contains(id)) saved.value - id else saved.value + id } },
            isSaved = saved.value.contains(id),
            onComment = { openPost.value = p },
            onDelete = if (isMine) { { scope.launch { Sb.deletePost(id); ctx.ui { Helpers.showToast("تم حذف المنشور", "success") }
                // After the delete call, only posts keyed by id (id, else permlink) are dropped
                // from the local list; no reload happens.
                posts.value = posts.value.filterNot { postKey(it) == id } } } } else null,
            onEdit = if (isMine) { { nt -> scope.launch { Sb.editPost(id, nt); ctx.ui { Helpers.showToast("تم تعديل المنشور", "success") } } } } else null,
            onMore = {
                showMoreMenu(ctx, p, saved.value.contains(id), onOpenAuthor, mine = isMine,
                    onPinned = { scope.launch { Sb.pinPost(id, true) } },
                    onBlock = { scope.launch { Sb.blockUser(str(p, "author"))
                        // Blocking drops every post by that author from the local list, not just
                        // this one.
                        posts.value = posts.value.filterNot { str(it, "author") == str(p, "author") } } },
                    onReport = { r -> scope.launch { if (!Sb.submitReport(id, "post", str(p, "author"), r)) ctx.ui { Helpers.showToast("تعذّر الإبلاغ", "warn") } } },
                    onHide = { scope.launch { Sb.hidePost(id); posts.value = posts.value.filterNot { postKey(it) == id } } },
                    onAuthor = { onOpenAuthor(str(p, "author")) })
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
            Field(text.value, { text.value = it }, label = "بماذا تفكر؟", tag = "home_compose")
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
                            homeScreenLoad(videosOnly, posts, loading, authors, likes, uid, liked, saved, reposted, comments, err)
                        } else err.value = "تعذّر النشر — تحقق من الاتصال أو حجم الملف"
                    }
                } else ctx.ui { Helpers.showToast("سجّل الدخول للنشر", "warn") } } },
                enabled = (text.value.isNotBlank() || composeMedia.value != null) && !composeBusy.value,
                colors = ButtonDefaults.buttonColors(containerColor = Red)) {
                // The button needs non-blank text or an attachment and no upload in progress; a
                // spinner replaces the label while busy.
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
            CommentsSheet(str(p, "id"), onOpenAuthor = onOpenAuthor,
                onChanged = RefreshClick(scope, openPost, videosOnly, posts, loading, authors, likes, uid, liked, saved, reposted, comments, err))
        }
    }
}

/**
 * The collapsed composer: a tap opens the writing sheet (onCompose); the photo and video chips open
 * it with that kind chosen (onComposeKind), so the sheet brings up the picker at once.
 */
@Composable
fun ComposerCard(avatar: String, name: String, onCompose: () -> Unit, onComposeKind: (String) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(12.dp, 10.dp).clip(RoundedCornerShape(20.dp)).background(Color.White)) {
        // مربع إنشاء منشور مطوي — يفتح شيت التأليف
        Row(Modifier.fillMaxWidth().clickable(onClick = onCompose)
                .padding(14.dp, 12.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Avatar(avatar, name, size = 36)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text("ماذا يدور في ذهنك اليوم؟", fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text("شارك نصاً أو صورة للأصدقاء", fontSize = 12.sp)
            }
            Icon(Icons.Outlined.Edit, null, tint = Red, modifier = Modifier.size(20.dp))
        }
        Row(Modifier.padding(start = 8.dp, bottom = 4.dp)) {
            TextButton(onClick = { onComposeKind("image") }) {
                Icon(Icons.Outlined.Image, null, tint = Red, modifier = Modifier.size(18.dp)); Spacer(Modifier.width(4.dp)); Text("صورة", fontSize = 13.sp)
            }
            TextButton(onClick = { onComposeKind("video") }) {
                Icon(Icons.Outlined.Videocam, null, tint = Red, modifier = Modifier.size(18.dp)); Spacer(Modifier.width(4.dp)); Text("فيديو", fontSize = 13.sp)
            }
        }
    }
}

/*
 * Draws one comment as a clickable row: an avatar on the left and a tinted rounded bubble on the
 * right. Author fields are read from an optional JSON object, and every lookup falls back when the
 * object or a field is absent. The whole row shares the single onClick handler.
 */
// A single comment row: avatar, author name with a premium or verified badge,
// time ago and the comment body in a rounded bubble.
@Composable
fun CommentRow(
    obj: JSONObject?,
    body: String,
    createdAt: String,
    onClick: () -> Unit = {},
) {
    Row(
        Modifier
            .padding(vertical = 7.dp)
            .clickable { onClick() }
    ) {
        // The elvis fallback covers both a null obj and a null name, so Avatar always gets a
        // non-null name.
        Avatar(obj?.str("avatar_url"), obj?.str("full_name") ?: "", size = 38)
        Spacer(Modifier.width(10.dp))
        val shape = RoundedCornerShape(14.dp)
        // weight(1f) lets the bubble fill whatever width is left after the 38dp avatar and 10dp
        // spacer.
        Column(
            Modifier
                .weight(1f)
                .clip(shape)
                .background(Color(0xFFF3F5F9))
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(obj?.str("full_name") ?: "طالب",
                    fontSize = 13.5.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                // Premium is tested first, so a user flagged both premium and verified gets only
                // the gold badge. A null obj compares null to true and shows no badge.
                if (obj?.optBoolean("is_premium") == true) {
                    Spacer(Modifier.width(5.dp)); SealBadge(Gold, size = 15)
                } else if (obj?.optBoolean("is_verified") == true) {
                    Spacer(Modifier.width(5.dp)); SealBadge(SealRed, size = 15)
                }
                // This flexible spacer pushes the time text to the trailing edge of the header
                // row.
                Spacer(Modifier.weight(1f))
                Text(tr(timeAgo(createdAt)), color = Color(0xFF9AA1AE), fontSize = 11.5.sp)
            }
            Spacer(Modifier.height(2.dp))
            Text(body, color = Color(0xFF1C2333), fontSize = 14.5.sp)
        }
    }
}

/** One feed post: author, time, body, media, then like, comment, repost/quote and save; own posts add edit and delete. */
@Composable
fun Post(
    p: JSONObject, author: JSONObject?, liked: Boolean, likeCount: Long,
    onLike: () -> Unit, onFollow: (() -> Unit)?, onSave: () -> Unit, isSaved: Boolean,
    onComment: () -> Unit, onDelete: (() -> Unit)?, onEdit: ((String) -> Unit)?, onMore: () -> Unit,
    isReposted: Boolean, onRepost: (String, String) -> Unit, onQuote: (String, String) -> Unit,
    commentCount: Long, repostCount: Long, onOpenReels: () -> Unit,
) {
    val id = str(p, "id")
    var body by remember(p) { mutableStateOf(str(p, "body")) }
    // null, or the text being written for an edit ("edit") or a quote ("quote")
    var draftFor by remember { mutableStateOf<String?>(null) }
    var draft by remember { mutableStateOf("") }
    var repostMenu by remember { mutableStateOf(false) }
    val media = str(p, "image_path")
    Column(Modifier.fillMaxWidth().padding(12.dp, 6.dp).clip(RoundedCornerShape(18.dp))
            .background(Color.White).padding(14.dp).testTag("post_$id")) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            val name = author?.str("full_name").orEmpty().ifBlank { tr("طالب") }
            Avatar(author?.str("avatar_url"), name, size = 40)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(name, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                Text(tr(timeAgo(str(p, "created_at"))), fontSize = 11.sp, color = Color(0xFF9AA1AE))
            }
            if (p.optBoolean("pinned")) Text("📌", fontSize = 13.sp)
            if (onFollow != null) TextButton(onClick = onFollow) { Text("متابعة", color = Red, fontSize = 13.sp) }
            IconButton(onClick = onMore, modifier = Modifier.testTag("post_more_$id")) { Icon(Icons.Outlined.MoreVert, tr("المزيد")) }
        }
        if (body.isNotBlank()) Text(body, fontSize = 15.sp, modifier = Modifier.padding(top = 8.dp))
        if (media.startsWith("http")) {
            // A video plays in reels; an image shows in the card.
            if (str(p, "media_type") == "video") Box(Modifier.fillMaxWidth().padding(top = 8.dp).height(160.dp)
                    .clip(RoundedCornerShape(12.dp)).background(Navy).clickable(onClick = onOpenReels).testTag("post_reels_$id"),
                contentAlignment = Alignment.Center) { Text("▶ مشاهدة في ريلز", color = Color.White) }
            else AsyncImage(media, null, Modifier.fillMaxWidth().heightIn(max = 320.dp).padding(top = 8.dp).clip(RoundedCornerShape(12.dp)))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onLike, modifier = Modifier.testTag("post_like_$id")) { Text((if (liked) "❤️ " else "🤍 ") + likeCount) }
            TextButton(onClick = onComment, modifier = Modifier.testTag("post_comment_$id")) { Text("💬 $commentCount") }
            Box {
                TextButton(onClick = { repostMenu = true }, modifier = Modifier.testTag("post_repost_$id")) {
                    Text("🔁 $repostCount", color = if (isReposted) Color(0xFF1F8F4D) else Color(0xFF1F2430))
                }
                DropdownMenu(repostMenu, { repostMenu = false }) {
                    DropdownMenuItem(text = { Text(if (isReposted) "إلغاء إعادة النشر" else "إعادة نشر") },
                        onClick = { repostMenu = false; onRepost(id, "") })
                    DropdownMenuItem(text = { Text("اقتباس") }, onClick = { repostMenu = false; draft = ""; draftFor = "quote" })
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onSave, modifier = Modifier.testTag("post_save_$id")) { Text(if (isSaved) "🔖 محفوظ" else "🔖 حفظ المنشور") }
            Spacer(Modifier.weight(1f))
            if (onEdit != null) TextButton(onClick = { draft = body; draftFor = "edit" }) { Text("تعديل", fontSize = 13.sp) }
            if (onDelete != null) TextButton(onClick = onDelete) { Text("حذف", color = Red, fontSize = 13.sp) }
        }
        draftFor?.let { kind ->
            Field(draft, { draft = it }, label = if (kind == "edit") "تعديل المنشور" else "اقتباس", tag = "post_draft_$id", single = false)
            Row {
                TextButton(onClick = { draftFor = null }) { Text("إلغاء") }
                TextButton(onClick = {
                    val t = draft.trim()
                    if (kind == "edit") { onEdit?.invoke(t); body = t } else onQuote(id, t)
                    draftFor = null
                }, enabled = draft.isNotBlank()) { Text(if (kind == "edit") "حفظ التعديل" else "نشر الاقتباس") }
            }
        }
    }
}

/** The post's ⋮ menu as a system dialog: pin (own post), block and report (others'), hide, and the author's profile. */
fun showMoreMenu(
    ctx: Context, p: JSONObject, saved: Boolean, onOpenAuthor: (String) -> Unit, mine: Boolean,
    onPinned: () -> Unit, onBlock: () -> Unit, onReport: (String) -> Unit, onHide: () -> Unit, onAuthor: () -> Unit,
) {
    val items = buildList<Pair<String, () -> Unit>> {
        if (mine) add("تثبيت في الملف" to onPinned)
        if (!mine) add("حظر المستخدم" to onBlock)
        if (!mine) add("إبلاغ" to {
            val reasons = listOf("محتوى مسيء", "إزعاج", "معلومات مضللة")
            AlertDialog.Builder(ctx).setTitle(tr("سبب البلاغ"))
                .setItems(reasons.map { tr(it) }.toTypedArray()) { _, i -> onReport(reasons[i]) }.show()
        })
        add("إخفاء المنشور" to onHide)
        add("الملف الشخصي" to onAuthor)
    }
    AlertDialog.Builder(ctx).setItems(items.map { tr(it.first) }.toTypedArray()) { _, i -> items[i].second() }.show()
}

/** Grey placeholder rows shown while the feed loads. */
@Composable
fun RowSkeleton() {
    Column(Modifier.fillMaxWidth().padding(12.dp)) {
        repeat(3) {
            Box(Modifier.fillMaxWidth().padding(vertical = 6.dp).height(90.dp).clip(RoundedCornerShape(18.dp)).background(Color(0xFFE8EBF1)))
        }
    }
}

/** Uploads a picked image or video to the public "post-media" bucket; its public URL, or "" when it fails. */
suspend fun uploadToBunny(ctx: Context, uri: Uri, forceVideo: Boolean): String = try {
    val bytes = io { ReadMediaBytes(ctx, uri)() }
    if (bytes == null) "" else {
        val mime = if (forceVideo) "video/mp4" else ctx.contentResolver.getType(uri) ?: "image/jpeg"
        val path = "${Sb.uid}/${System.currentTimeMillis()}.${if (forceVideo) "mp4" else "jpg"}"
        io { UploadMedia(path, bytes, mime)() }
        Sb.publicUrl("post-media", path)
    }
} catch (_: Exception) { "" }

/** Runs [block] on the main thread (at once when already there); toasts it shows appear in this context's app. */
fun Context.ui(block: () -> Unit) {
    Helpers.app = applicationContext
    if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
}

/** Toasts and names for the home screen's messages. */
object Helpers {
    internal var app: Context? = null

    fun showToast(msg: String, kind: String) {
        app?.let { Toast.makeText(it, tr(msg), if (kind == "warn") Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show() }
    }

    fun displayName(username: String): String = username.trim().ifBlank { tr("المستخدم") }
}
