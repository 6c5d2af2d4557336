/*
 * Wraps each piece of Home screen Compose state in a file-private function that reads state.value,
 * and for the loading, dialog, picker and saving flags also writes it. Callers pass in the
 * MutableState they own, so the helpers keep no state of their own and need no call order.
 *
 * Also here: the feed load (homeScreenLoad), the comment input row, the comments
 * sheet and its load, and the story tray at the top of the feed: its load, the story viewer dialog
 * (seen marks, replies, report, comments), deleting your stories, and the story comments sheet.
 */
package com.norvenor.seunative

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.net.toUri
import coil.compose.AsyncImage
import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject


// Read and write helpers for the MutableState values held by the Home screen.

private fun getItems(state: MutableState<List<JSONObject>>): List<JSONObject> = state.value
private fun getJsonById(state: MutableState<Map<String, JSONObject>>): Map<String, JSONObject> = state.value

/**
 * Returns the same mutable map the state holds, not a copy. Changing its entries in place does not
 * assign state.value, so Compose records no state write from that change.
 */
private fun getCounts(state: MutableState<MutableMap<String, Int>>): MutableMap<String, Int> = state.value
private fun getSelectedIds(state: MutableState<MutableSet<String>>): MutableSet<String> = state.value
private fun getExpandedIds(state: MutableState<MutableSet<String>>): MutableSet<String> = state.value
private fun getQuantities(state: MutableState<MutableMap<String, Int>>): MutableMap<String, Int> = state.value
private fun isLoading(state: MutableState<Boolean>): Boolean = state.value
/**
 * Assigning state.value is a snapshot write, so composables that read this flag are invalidated
 * and redraw.
 */
private fun setLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun getQuery(state: MutableState<String>): String = state.value
private fun isDialogOpen(state: MutableState<Boolean>): Boolean = state.value
private fun setDialogOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun getMessage(state: MutableState<String>): String = state.value
private fun getPhotoUri(state: MutableState<Uri?>): Uri? = state.value
private fun getPhotoPath(state: MutableState<String?>): String? = state.value
private fun isPickerOpen(state: MutableState<Boolean>): Boolean = state.value
private fun setPickerOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun getPickRequest(state: MutableState<PickVisualMediaRequest>): PickVisualMediaRequest = state.value
private fun getSelectedName(state: MutableState<String>): String = state.value
/**
 * Yields null while no item is held, so callers must check for null before reading fields.
 */
private fun getSelectedItem(state: MutableState<JSONObject?>): JSONObject? = state.value
private fun getFavoriteIds(state: MutableState<MutableSet<String>>): MutableSet<String> = state.value
private fun isSaving(state: MutableState<Boolean>): Boolean = state.value
private fun setSaving(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun isVideoOnly(state: MutableState<Boolean>): Boolean = state.value
// Writers the feed load (homeScreenLoad) and the comments load (loadComments) publish through.
private fun setPosts(state: MutableState<List<JSONObject>>, value: List<JSONObject>) { state.value = value }
private fun setAuthorsById(state: MutableState<in Map<String, JSONObject>>, value: Map<String, JSONObject>) { state.value = value }
private fun setLikeCounts(state: MutableState<Map<String, Int>>, value: Map<String, Int>) { state.value = value }
private fun setLikedIds(state: MutableState<Set<String>>, value: Set<String>) { state.value = value }
private fun setSavedIds(state: MutableState<Set<String>>, value: Set<String>) { state.value = value }
private fun setRepostedIds(state: MutableState<Set<String>>, value: Set<String>) { state.value = value }
private fun setCommentCounts(state: MutableState<Map<String, Int>>, value: Map<String, Int>) { state.value = value }
private fun setError(state: MutableState<String>, value: String) { state.value = value }
private fun setComments(state: MutableState<List<JSONObject>>, value: List<JSONObject>) { state.value = value }
private fun setCommentAuthorsById(state: MutableState<Map<String, JSONObject>>, value: Map<String, JSONObject>) { state.value = value }

/*
 * Fetches the newest posts, then queries related tables by the returned post and author ids,
 * writing each result into Compose state as soon as it arrives. Because state is written step by
 * step, a failure partway through keeps whatever was already published.
 */
// Loads the home feed: fetches the posts, then the author profiles, likes, saves, reposts and
// comment counts that go with them, and writes the results into state. A failed request
// (other than the reposts one) leaves an error message in [error].
suspend fun homeScreenLoad(
    videoOnly: MutableState<Boolean>,
    posts: MutableState<List<JSONObject>>,
    loading: MutableState<Boolean>,
    authorsById: MutableState<in Map<String, JSONObject>>,
    likeCounts: MutableState<Map<String, Int>>,
    uid: String,
    likedByMe: MutableState<Set<String>>,
    savedByMe: MutableState<Set<String>>,
    repostedByMe: MutableState<Set<String>>,
    commentCounts: MutableState<Map<String, Int>>,
    error: MutableState<String>,
) {
    try {
        // feed
        val filter = "select=*&order=created_at.desc&limit=30" +
            if (isVideoOnly(videoOnly)) "&media_type=eq.video" else ""
        // At most 30 posts, newest first. With the video flag set, the filter also gets a
        // media_type clause.
        val list = io { Sb.get("posts", filter) }
        setPosts(posts, list)
        // Loading is cleared once the feed itself is in, before the follow-up queries run.
        setLoading(loading, false)

        val ids = list.map { it.str("id") }
        // With no posts, the follow-up queries are skipped and only the error is cleared.
        if (ids.isNotEmpty()) {
            val idsCsv = ids.joinToString(",")

            // join اسم الناشر عبر profiles
            val authIds = list.map { it.str("author") }.distinct().joinToString(",")
            val profs = io { Sb.get("profiles_public", "select=*&id=in.($authIds)") }
            // This map is keyed by profile id, which matches each post's author field.
            setAuthorsById(authorsById, profs.associateBy { it.str("id") })

            // likes
            val likes = io { Sb.get("post_likes", "select=post_id,user_id&post_id=in.($idsCsv)") }
            // A post with no likes is left out of the map rather than mapped to zero.
            setLikeCounts(likeCounts, likes.groupingBy { it.str("post_id") }.eachCount())
            setLikedIds(likedByMe, likes.filter { it.str("user_id") == uid }.map { it.str("post_id") }.toSet())

            // saves
            val saves = io { Sb.get("post_saves", "select=post_id&post_id=in.($idsCsv)") }
            setSavedIds(savedByMe, saves.map { it.str("post_id") }.toSet())

            // reposts (اختياري)
            try {
                // A failure here is swallowed, so repostedByMe keeps its previous value and the
                // load goes on.
                val rep = io { Sb.get("reposts", "select=post_id&user_id=eq.$uid&post_id=in.($idsCsv)") }
                setRepostedIds(repostedByMe, rep.map { it.str("post_id") }.toSet())
            } catch (e: ApiError) {
            } catch (e: Exception) {
            }

            // comment counts
            val cc = io { Sb.get("comments", "select=post_id&post_id=in.($idsCsv)") }
            setCommentCounts(commentCounts, cc.groupingBy { it.str("post_id") }.eachCount())
        }
        // This is reached only if every required request succeeded.
        setError(error, "")
    } catch (e: ApiError) {
        // ApiError is caught before the general case so that its own message is shown when it has
        // one.
        setError(error, e.message ?: "خطأ")
    } catch (e: Exception) {
        setError(error, "تعذر الاتصال بالخادم")
    }
    // This runs on both success and failure, so a throw from the first request still clears
    // loading.
    setLoading(loading, false)
}

/** The send button's fill in the comment input row (brand red into orange). */
val chatGrad = Brush.linearGradient(listOf(Red, Orange))

@Composable fun CommentInputRow(text: String, onTextChange: (String) -> Unit, onSend: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.weight(1f).heightIn(min=46.dp).clip(RoundedCornerShape(24.dp)).background(Color(0xFFF1F3F8)).padding(horizontal = 16.dp, vertical = 10.dp), contentAlignment = Alignment.CenterStart) {
            if (text.isEmpty()) Text("اكتب تعليقًا", color = Color(0xFF9AA1AE), fontSize = 14.5.sp)
            BasicTextField(text, onTextChange, Modifier.fillMaxWidth().testTag("comment_input"), textStyle = TextStyle(color = Color(0xFF1C2333), fontSize = 14.5.sp), maxLines = 4)
        }
        Spacer(Modifier.width(8.dp))
        val canSend = text.isNotBlank()
        Box(Modifier.size(46.dp).clip(CircleShape).background(if (canSend) chatGrad else Brush.linearGradient(listOf(Color(0xFFE5E8F0), Color(0xFFE5E8F0)))).clickable(enabled = canSend, onClick = { onSend() }).testTag("comment_send"), contentAlignment = Alignment.Center) {
            Icon(Icons.AutoMirrored.Filled.Send, "إرسال", Modifier.size(22.dp), tint = Color.White)
        }
    }
}

/*
 * Shows a post's comments and lets the user add one. The sheet keeps the comment list, an author
 * map, the draft text and an error message as remembered state. It fills them once per postId
 * through loadComments, unless preview data is supplied. When send is tapped, it passes the same
 * state holders to submitComment, so both helpers update the screen by writing into them. When the
 * sheet closes it calls onChanged, so the opener reloads (the feed's comment counts).
 */
@Composable
fun CommentsSheet(
    postId: String,
    onOpenAuthor: (String) -> Unit = {},
    previewList: List<JSONObject>? = null,
    previewWho: Map<String, JSONObject>? = null,
    onChanged: () -> Unit
) {
    // Because of remember, the preview arguments are read only on first composition, and later
    // changes to previewList or previewWho are ignored.
    val list  = remember { mutableStateOf(previewList ?: emptyList<JSONObject>()) }
    val who = remember { mutableStateOf(previewWho ?: emptyMap<String, JSONObject>()) }
    val text  = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    LaunchedEffect(postId) {
        // Preview data is shown as is; otherwise the comments are loaded
        if (previewList == null) loadComments(postId, list, who, error)
    }
    // Closing the sheet (it leaves the composition) tells the opener, which refreshes what it shows.
    val changed = rememberUpdatedState(onChanged)
    DisposableEffect(Unit) { onDispose { changed.value() } }

    Column(
        Modifier.padding(horizontal = 16.dp, vertical = 10.dp).heightIn(min = 220.dp)
    ) {
        Text("التعليقات", Modifier.fillMaxWidth(), fontSize = 18.sp,
            fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
        Spacer(Modifier.height(4.dp))
        // Comment list with a capped height; the input row stays below it
        LazyColumn(Modifier.heightIn(max = 340.dp)) {
            // Keying rows by the comment's id keeps each row bound to its comment when the list is
            // reloaded or grows.
            items(list.value, key = { it.optString("id") }) { c ->
                CommentRow(who.value[c.str("author")], c.str("body"), c.str("created_at")) { onOpenAuthor(c.str("author")) } }
            if (list.value.isEmpty()) item { }
        }
        // The error text shown here is the one loadComments and submitComment write into.
        ErrorLine(error.value)
        CommentInputRow(text.value, { text.value = it }) {
            val t = text.value.trim()
            // Whitespace-only drafts are ignored, and a draft like "  hi " is sent as "hi".
            if (t.isEmpty()) return@CommentInputRow
            // Posting runs in the composition-bound scope, so leaving the sheet cancels an
            // unfinished post.
            scope.launch { submitComment(postId, t, text, list, who, error) }
        }
        Spacer(Modifier.height(20.dp))
    }
}

/*
 * Holds the comment sheet's values in Compose MutableState holders and fills them in two steps:
 * first a post's comments, then the profiles of their distinct authors, mapped by id, with any
 * failure reported through an error state.
 */
// Comments sheet: state readers, and loading of a post's comments together with their authors' profiles.

private fun getComments(state: MutableState<List<JSONObject>>): List<JSONObject> = state.value

fun getCommentsById(state: MutableState<Map<String, JSONObject>>): Map<String, JSONObject> = state.value

private fun getCommentInput(state: MutableState<String>): String = state.value

private fun getError(state: MutableState<String>): String = state.value

// Loads the comments of a post, then the public profiles of their authors keyed by profile id.
// Any failure sets the error text.
suspend fun loadComments(
    postId: String,
    commentsState: MutableState<List<JSONObject>>,
    commentAuthorsState: MutableState<Map<String, JSONObject>>,
    errorState: MutableState<String>
) {
    // If the profile query fails, the comments set above stay shown while the error text is also
    // set.
    try {
        // At most 50 comments, oldest first.
        val comments = io { Sb.get("comments", "select=*&post_id=eq.$postId&order=created_at.asc&limit=50") }
        setComments(commentsState, comments)
        // Duplicate authors collapse, so authors a, b, a give "a,b" for the in filter.
        val authorIds = getComments(commentsState).map { it.str("author") }.distinct().joinToString(",")
        // With no comments the profile query is skipped, and the previous profile map is left as
        // it was.
        if (authorIds.isNotEmpty()) {
            val users = io { Sb.get("profiles_public", "select=*&id=in.($authorIds)") }
            setCommentAuthorsById(commentAuthorsState, users.associateBy { it.str("id") })
        }
    } catch (_: Exception) { setError(errorState, "تعذر تحميل التعليقات") }
}

/*
 * Shows a horizontal story tray for the signed-in user, lets them publish a picked image or video
 * as a story, and opens a full-screen viewer for one author's stories. StoriesRow owns all the
 * state: the tray, author records keyed by author id, the set of story ids already viewed, and the
 * open viewer. It passes slices of that state down to StoriesAddButton and StoriesGroupItem, which
 * only report taps back. Publishing, closing the viewer and finishing the last story all call load
 * again, so the rings and the tray are refreshed from the server after each change. compactAgoAr
 * formats each story's age for the viewer header. A long press on the own tile offers deleting all
 * your stories (after a confirmation), and the viewer opens the author's comments sheet.
 */
/**
 * When previewStories is given, it seeds the tray and the initial network load is skipped. uid
 * identifies both the viewer and the owner of the group that is moved to the front.
 */
@Composable
fun StoriesRow(uid: String, me: JSONObject, previewStories: List<JSONObject>? = null) {
    val context = LocalContext.current
    val trayState = remember { mutableStateOf(previewStories ?: emptyList<JSONObject>()) }
    val tray by trayState
    val cacheState = remember { mutableStateOf(emptyMap<String, JSONObject>()) }
    val cache by cacheState
    val seenState = remember { mutableStateOf(setOf<String>()) }
    var seen by seenState
    val publishingState = remember { mutableStateOf(false) }
    val publishing by publishingState
    // Loading and publishing share this error line. A later failure overwrites an earlier message,
    // and a successful tray load clears it.
    val publishErrorState = remember { mutableStateOf<String?>("") }
    val publishError by publishErrorState
    // Holds the open viewer as an author id plus that author's stories, and null means no dialog
    // is shown. viewerIndex picks the story inside it, and StoriesGroupItem resets it to 0 before
    // opening.
    val viewerState = remember { mutableStateOf<Pair<String, List<JSONObject>>?>(null) }
    var viewer by viewerState
    val viewerIndexState = remember { mutableIntStateOf(0) }
    var viewerIndex by viewerIndexState
    // Set only on a long press of the own slot when the user already has stories.
    var myMenu by remember { mutableStateOf(false) }
    // Raised from the menu's delete item. While it is true, the confirmation dialog shows; only its
    // confirm button deletes.
    var deleteMine by remember { mutableStateOf(false) }
    // The author whose comments sheet is open (from the viewer), or null.
    var commentsFor by remember { mutableStateOf<String?>(null) }
    val stateScope = rememberCoroutineScope()

    // Reloads the tray, the authors and the seen story ids (loadStories, which pickStory also calls).
    suspend fun load() = loadStories(trayState, cacheState, uid, seenState, publishErrorState)

    // Keyed on Unit, so it runs once when the row enters composition.
    LaunchedEffect(Unit) {
        if (previewStories == null) load()
    }

    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            // pickStory reads, size-checks, uploads and records the story, then reloads the tray.
            // publishing drives the spinner on the add button until it is done, whether the upload
            // succeeds or fails, and a failure lands in publishError.
            stateScope.launch { pickStory(context, uri, uid, publishingState, publishErrorState, trayState, cacheState, seenState) }
        }
    }
    val openStoryPicker = rememberMediaAccess {
        picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
    }
    // Own stories first, everyone else keeps the grouping order.
    val groups = tray.groupBy { str(it, "author") }.toList().sortedBy { if (it.first == uid) "" else "1" }
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        content = {
            item {
                StoriesAddButton(onCreate = openStoryPicker, publishing = publishing, me = me,
                    onLongClick = { if (tray.any { str(it, "author") == uid }) myMenu = true })
            }
            items(groups, key = { it.first }) { group ->
                StoriesGroupItem(
                    source = group,
                    uid = uid,
                    cache = cache,
                    seen = seen,
                    onOpen = { viewer = it },
                    onIndex = { viewerIndex = it },
                )
            }
        }
    )
    publishError?.takeIf { it.isNotBlank() }?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 14.dp)) }
    viewer?.let { (author, stories) ->
        val story = stories.getOrNull(viewerIndex) ?: return@let
        val owner = cache[author]
        // Keyed by story id, so it runs again each time onAdvance moves on. Own stories and stories
        // already in seen are never marked.
        LaunchedEffect(str(story, "id")) {
            if (author == uid || seen.contains(str(story, "id"))) return@LaunchedEffect
            // If marking fails, the ring stays unread locally and the story is tried again the
            // next time it is shown.
            try { io { Sb.post("story_views", JSONObject().put("story_id", str(story, "id")).put("viewer", uid).toString()) } } catch (_: Exception) { return@LaunchedEffect }
            // Only update local unread UI after remote visibility is committed.
            try { seen = seen + str(story, "id") } catch (_: Exception) {}
        }
        // These remembers sit inside the viewer block, so draft, sending and replyError are
        // discarded when the dialog closes and start fresh for the next author.
        val draftState = remember { mutableStateOf("") }
        val draft by draftState
        val sendingState = remember { mutableStateOf(false) }
        val sending by sendingState
        val replyErrorState = remember { mutableStateOf<String?>(null) }
        val replyError by replyErrorState
        val close = StoriesCloseAndReload(stateScope, viewerState, trayState, cacheState, uid, seenState, publishErrorState)
        // Every way out (dismiss, close, or passing the last story) sets viewer to null and
        // reloads, so the seen rings and the tray update.
        Dialog(
            onDismissRequest = close,
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) { Box(Modifier.fillMaxSize()) {
            StoryViewer(
                mediaKey = str(story, "media_url"),
                mediaType = str(story, "media_type"),
                count = stories.size,
                index = viewerIndex,
                name = owner?.let { str(it, "full_name") } ?: "طالب",
                avatar = owner?.let { str(it, "avatar_url") } ?: "",
                verified = owner?.optBoolean("is_verified", false) ?: false,
                premium = owner?.optBoolean("is_premium", false) ?: false,
                timeLabel = compactAgoAr(str(story, "created_at")),
                mine = author == uid,
                reply = draft,
                onReply = ReplyTextSetter(draftState),
                replyBusy = sending,
                onAdvance = StoriesNext(stories, stateScope, viewerIndexState, viewerState, trayState, cacheState, uid, seenState, publishErrorState),
                onClose = close,
                onSendReply = SendReplyAction(draftState, stateScope, sendingState, author, uid, replyErrorState),
                // A like is sent as a heart reply through the same path as text replies.
                onHeart = SendHeartAction(stateScope, sendingState, author, uid, draftState, replyErrorState),
                onPlay = OpenMedia(context, story),
                onComments = { viewer = null; commentsFor = author },
                onReport = {
                    context.startActivity(
                        Intent(Intent.ACTION_SENDTO).apply {
                            // ACTION_SENDTO with a mailto uri limits the chooser to email apps.
                            // The body carries the app version name and the story id, so the
                            // report identifies the content.
                            data = "mailto:support@app.example".toUri()
                            putExtra(Intent.EXTRA_SUBJECT, "Seu - ابلاغ عن محتوى")
                            putExtra(Intent.EXTRA_TEXT, "رفع التطبيق:\n${context.packageManager.getPackageInfo(context.packageName, 0).versionName}\n\nالسبب:\nمعرف الحالة: ${str(story, "id")}\n")
                        }
                    )
                }
            )
            // A failed reply or heart shows its message over the viewer until the next attempt.
            replyError?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color.White, fontSize = 13.sp, textAlign = TextAlign.Center,
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Red).padding(8.dp)) }
        } }
    }
    if (myMenu) {
        Dialog(onDismissRequest = { myMenu = false }) {
            // The full-screen Box closes the menu on any press. The sheet column below consumes
            // its own taps with an empty detector, so pressing inside it does not dismiss.
            Box(Modifier.fillMaxSize().pointerInput(Unit){ detectTapGestures(onPress={ myMenu=false }) }, contentAlignment = Alignment.BottomCenter) {
                Column(Modifier.fillMaxWidth().background(Backdrop, RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)).pointerInput(Unit){ detectTapGestures { } }.navigationBarsPadding()) {
                    Text("ستوري", color = Gold, fontWeight = FontWeight.Bold, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp))
                    // Choosing delete raises deleteMine and closes the menu in the same click.
                    Text("حذف ستوري", color = Color(0xFFFCA5A5), fontWeight = FontWeight.Bold, fontSize = 13.sp,
                        modifier = Modifier.fillMaxWidth().clickable { deleteMine = true; myMenu = false }.padding(horizontal = 18.dp, vertical = 14.dp))
                }
            }
        }
    }
    if (deleteMine) {
        // Only the confirm button deletes every story authored by uid, then reloads the tray.
        // Pressing "لا" or dismissing the dialog clears deleteMine and keeps the stories.
        AlertDialog(onDismissRequest = { deleteMine = false },
            confirmButton = { TextButton(onClick = { deleteMine = false
                stateScope.launch { io { Sb.delete("stories", "author=eq.$uid") }; load() } }) { Text("حذف", color = Color(0xFFFCA5A5)) } },
            title = { Text("حذف كل ستوريهاتك؟", fontWeight = FontWeight.Bold, color = TextWhite) },
            text = { Text("يُحذف كل ستوريهاتك وما فيها من ردود.", color = TextSecondary, fontSize = 12.sp) },
            dismissButton = { TextButton(onClick = { deleteMine = false }) { Text("لا", color = TextSecondary) } },
            containerColor = CardBg)
    }
    // The comments of the author whose story was open, until the sheet is dismissed.
    commentsFor?.let { author -> CommentsSheet(author, uid, cache) { commentsFor = null } }
}

/**
 * Loads the stories tray, their authors and the stories this user has already seen, into the
 * tray's state holders. Loading and publishing share [err]: a later failure overwrites an earlier
 * message, and a successful tray load clears it.
 */
suspend fun loadStories(
    stories: MutableState<List<JSONObject>>,
    authors: MutableState<Map<String, JSONObject>>,
    uid: String,
    seen: MutableState<Set<String>>,
    err: MutableState<String?>,
) {
    // runCatching keeps a tray failure from stopping the views query below. On success, first
    // is the story list and second is the author records keyed by author id.
    val latest = runCatching { io { fetchStoryTray() } }
    latest.onSuccess { loaded ->
        stories.value = loaded.first
        authors.value = loaded.second
        err.value = ""
    }.onFailure { failure ->
        err.value = failure.message?.ifBlank { "تعذر تحميل الحالات" } ?: "تعذر تحميل الحالات"
    }
    runCatching {
        // This query is fetched separately. At most 3000 view rows are read, so seen holds
        // only those story ids.
        val rows = io { Sb.get("story_views", "select=story_id&viewer=eq.$uid&limit=3000") }
        seen.value = rows.map { str(it, "story_id") }.toSet()
    }.onFailure { failure ->
        err.value = failure.message?.ifBlank { "تعذر تحميل المشاهدات" } ?: "تعذر تحميل المشاهدات"
    }
}

/**
 * Sends [text] to the story's [author] as a chat message. A blank text, or a reply already in
 * flight, is not sent: [replyBusy] is shared by the typed reply and the heart, so only one reply
 * request runs at a time. The draft [reply] is cleared only after a successful send, so a failed
 * reply keeps the typed text and its message lands in [replyNote].
 */
internal fun sendReply(
    scope: CoroutineScope, replyBusy: MutableState<Boolean>, author: String, uid: String,
    reply: MutableState<String>, replyNote: MutableState<String?>, text: String,
) {
    if (text.isBlank() || replyBusy.value) return
    scope.launch {
        replyBusy.value = true
        replyNote.value = null
        try {
            // The text is sent to the story's author as a chat message.
            io { StoryReplies.send(sender = uid, author = author, text = text) }
            reply.value = ""
        } catch (failure: Exception) {
            replyNote.value = failure.message ?: "تعذر إرسال الرد"
        } finally {
            replyBusy.value = false
        }
    }
}

internal fun readReply(reply: MutableState<String>): String = reply.value

internal fun setReply(reply: MutableState<String>, text: String) { reply.value = text }

internal fun readViewIndex(viewIndex: MutableIntState): Int = viewIndex.intValue

internal fun writeViewIndex(viewIndex: MutableIntState, index: Int) { viewIndex.intValue = index }

/** Opens the viewer on an author's stories, or closes it with null. */
internal fun setViewGroup(viewGroup: MutableState<Pair<String, List<JSONObject>>?>, group: Pair<String, List<JSONObject>>?) { viewGroup.value = group }

/** One bubble of a story tray; [mine] marks the user's own. */
class StoryBubble(val mine: Boolean)

/**
 * Fetches the unexpired stories, oldest first, and the public profiles of their authors keyed by
 * author id. With no stories the profile request is skipped.
 */
fun fetchStoryTray(): Pair<List<JSONObject>, Map<String, JSONObject>> {
    // The offset form of the timestamp goes through enc before it is placed in the gt filter.
    val nowIso = OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    val list = Sb.get("stories", "select=*&expires_at=gt.${enc(nowIso)}&order=created_at.asc")
    // Distinct author ids joined by commas feed the in.(...) filter.
    val ids = list.map { it.str("author") }.distinct().joinToString(",")
    val prof = if (ids.isEmpty()) emptyList() else Sb.get("profiles_public", "select=*&id=in.($ids)")
    return list to prof.associateBy { it.str("id") }
}

/**
 * Renders the user's own avatar with a small badge at its bottom-end corner. Tapping anywhere on
 * the tile calls onCreate, a long press calls onLongClick (the own-stories menu), and the badge
 * swaps its plus sign for a spinner while publishing is true.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun StoriesAddButton(onCreate: () -> Unit, publishing: Boolean, me: JSONObject, onLongClick: () -> Unit = {}) {
    val strings = storyStrings()
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.width(76.dp).clip(RoundedCornerShape(8.dp)).combinedClickable(onClick = onCreate, onLongClick = onLongClick)
    ) {
        Box(modifier = Modifier.size(58.dp), contentAlignment = Alignment.BottomEnd) {
            Avatar(str(me, "avatar_url"), str(me, "full_name"), size = 58)
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .clip(CircleShape)
                    .background(Red)
                    .border(2.dp, StorySurface(), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                if (publishing) CircularProgressIndicator(modifier = Modifier.size(12.dp), color = Color.White, strokeWidth = 2.dp)
                else Text("+", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        Text(strings.myStory, fontSize = 11.sp, color = StoryText(), fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/**
 * Shows one author's tile. A tap resets the viewer index to 0 before opening, so a group always
 * starts at its first story.
 */
@Composable
private fun StoriesGroupItem(
    source: Pair<String, List<JSONObject>>,
    uid: String,
    cache: Map<String, JSONObject>,
    seen: Set<String>,
    onOpen: (Pair<String, List<JSONObject>>) -> Unit,
    onIndex: (Int) -> Unit,
) {
    val (author, stories) = source
    val owner = cache[author]
    // The ring turns neutral only when every story id is in seen. An empty story list counts as
    // all seen, because containsAll of nothing is true.
    val allSeen = seen.containsAll(stories.map { str(it, "id") })
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.width(76.dp).clip(RoundedCornerShape(8.dp)).clickable { onIndex(0); onOpen(source) }
            .testTag(if (allSeen) "story_seen_$author" else "story_unseen_$author")
    ) {
        Box(modifier = Modifier.size(62.dp), contentAlignment = Alignment.Center) {
            Box(
                modifier = Modifier
                    .size(62.dp)
                    .clip(CircleShape)
                    .border(2.dp, if (allSeen) StoryDivider else Red, CircleShape)
                    .padding(3.dp)
            ) {
                // The user's own tile uses the localized "you" label. Authors missing from cache
                // fall back to a default name and no avatar url.
                Avatar(owner?.let { str(it, "avatar_url") }, if (author == uid) storyStrings().you else (owner?.let { str(it, "full_name") } ?: "طالب"), size = 48)
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = if (author == uid) storyStrings().yourStory else (owner?.let { str(it, "full_name") } ?: "طالب"),
            fontSize = 11.sp,
            color = StoryText(),
            maxLines = 1
        )
    }
}

// The epoch milliseconds of an ISO time with an offset (or Z), or null when it does not parse.
private fun parseDateLoose(iso: String): Long? = runCatching { OffsetDateTime.parse(iso).toInstant().toEpochMilli() }.getOrNull()

// The tray's colours: a ring whose stories are all seen is drawn in StoryDivider (unseen ones in
// Red); the add badge's outline and the tile labels follow the theme's surface and text colours.
private val StoryDivider = Color(0xFFD0D5DD)
@Composable private fun StorySurface(): Color = MaterialTheme.colorScheme.surface
@Composable private fun StoryText(): Color = MaterialTheme.colorScheme.onSurface

// The tray's own labels: the add tile, the own group's avatar name and the own group's label.
private class StoryStrings(val myStory: String, val you: String, val yourStory: String)
private fun storyStrings() = StoryStrings("قصتي", "أنت", "ستوريك")

// The dark palette of the own-stories menu, the delete dialog and the comments sheet.
private val Backdrop = Color(0xFF0F172A)
private val CardBg = Color(0xFF1E293B)
private val CardBgLight = Color(0xFF334155)
private val TextWhite = Color(0xFFF8FAFC)
private val TextSecondary = Color(0xFF94A3B8)

/**
 * A story reply (text or the heart) reaches the author as a chat message: start_dm finds or makes
 * the direct chat with the author, and the reply is inserted into it. Blocking: run inside io.
 */
object StoryReplies {
    fun send(sender: String, author: String, text: String) {
        // The RPC answers the chat id as a JSON string, so the quotes are trimmed.
        val chatId = StartDmCall(author)().trim().trim('"')
        InsertChatMessage(chatId, sender, text)()
    }
}

/**
 * The reaction chips under a comment: one chip per emoji with its count. A tap adds the user's
 * reaction, or removes it when the user added it here before.
 */
@Composable
private fun reactionChips(chips: Map<String, Int>, uid: String, onToggle: (String, Boolean) -> Unit) {
    var mine by remember(uid) { mutableStateOf(setOf<String>()) }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.padding(top = 4.dp)) {
        for (e in listOf("\uD83D\uDD25", "❤️", "😂", "👍", "😮")) {
            val byMe = e in mine
            Text("$e ${chips[e] ?: 0}", fontSize = 11.sp, color = if (byMe) Gold else TextSecondary,
                modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(CardBgLight)
                    .clickable { onToggle(e, byMe); mine = if (byMe) mine - e else mine + e }.padding(horizontal = 6.dp, vertical = 2.dp))
        }
    }
}

/**
 * Turns an ISO time into a short relative age. If parsing fails, the raw string is passed to
 * GroupLogic.createdDate (a y/m/d date, or empty) instead.
 */
private fun compactAgoAr(iso: String): String {
    val time = parseDateLoose(iso) ?: return GroupLogic.createdDate(iso)
    // Clamping to zero puts times slightly in the future into the just-now bucket.
    val delta = (System.currentTimeMillis() - time).coerceAtLeast(0)
    val minutes = delta / 60000
    val hours = minutes / 60
    val days = hours / 24
    // Integer division truncates each unit. For example, 90 minutes gives hours = 1, so the hour
    // form with 1 is shown. Exactly 7 days still shows days, while 8 days falls through to the
    // full date.
    return when {
        minutes < 1 -> "الآن"
        minutes < 60 -> "${minutes}د"
        hours < 24 -> "${hours}س"
        days <= 7 -> "${days}ي"
        else -> GroupLogic.createdDate(iso)
    }
}


// Returns the list with the index of the story [id], or null when no story has that id.
internal fun List<JSONObject>.frame(id: String?): Pair<List<JSONObject>, Int>? { val i = indexOfFirst { it.str("id")==id }; return if (i<0) null else this to i }
val STORY_AVATAR = 96.dp

/**
 * Shows an author's comments in a bottom sheet with commenter avatars, a doctor badge, reaction
 * chips and long-press deletion of the user's own comments.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
private fun CommentsSheet(author: String, uid: String, profiles: Map<String, JSONObject>, onDismiss: () -> Unit) {
    var comments by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    // Keyed on author, so switching author resets the cache to the passed-in profiles. Profiles
    // fetched later are merged into it.
    var profs by remember(author) { mutableStateOf<Map<String, JSONObject>>(profiles) }
    var chips by remember { mutableStateOf<Map<String, Int>>(emptyMap()) } // reaction counts by emoji
    val sheetState = rememberModalBottomSheetState(false)
    val scope = rememberCoroutineScope()
    // Loads comments newest first, then fetches profiles only for commenters not already cached,
    // then counts reactions per emoji across all listed comments. For example, three reaction rows
    // with the same emoji map that emoji to 3.
    LaunchedEffect(author) { comments = io { Sb.get("community_comments","select=*&author=eq.$author&order=created_at.desc") }
        val missIds = comments.map{it.str("user_id")}.filter{it.isNotEmpty() && !profs.containsKey(it)}.distinct()
        if (missIds.isNotEmpty()) io { Sb.get("profiles_public","select=*&id=in.(${missIds.joinToString(",")})") }.forEach{ p -> profs = profs + (p.str("id") to p) }
        val cids = comments.map{it.str("id")}.filter{it.isNotEmpty()}
        // With no comment ids, no reaction request is made and chips becomes empty.
        chips = if (cids.isEmpty()) emptyMap() else io { Sb.get("community_comment_reactions","select=emoji,user_id&comment_id=in.(${cids.joinToString(",")})") }.groupBy{it.str("emoji")}.mapValues{it.value.size} }
    ModalBottomSheet(onDismissRequest={ onDismiss() }, sheetState=sheetState, containerColor=CardBg, contentColor=TextWhite) {
        val listState = rememberLazyListState()
        // Scroll to the last comment whenever the count changes
        LaunchedEffect(comments.size) { if (comments.isNotEmpty()) runCatching { listState.animateScrollToItem(comments.size-1) } }
        LazyColumn(state=listState, contentPadding=PaddingValues(14.dp)) {
            if (comments.isEmpty()) item { Text("لا توجد ردود", color= TextSecondary, fontSize=12.sp, modifier=Modifier.padding(vertical=18.dp)) }
            items(comments) { c -> val au=c.str("user_id"); val p=profs[au] ?: JSONObject()
                // Ownership needs a non-empty user_id equal to uid, so rows without a user_id are
                // never deletable.
                val mine = au == uid && au.isNotEmpty()
                fun deleteComment() {
                    // Deletes on the server, then drops the row locally by id without refetching.
                    scope.launch { io { Sb.delete("community_comments","id=eq.${c.str("id")}") }; comments = comments.filter{it.str("id")!=c.str("id")} }
                }
                // A true byMe removes this user's row for the emoji, and a false one inserts it.
                // Afterwards the reactions for this comment are refetched and their counts replace
                // chips.
                fun toggleChip(em: String, byMe: Boolean) {
                    scope.launch { runCatching {
                        val cid = c.str("id")
                        if (byMe) io { Sb.delete("community_comment_reactions","comment_id=eq.$cid&user_id=eq.$uid&emoji=eq.${enc(em)}") }
                        else io { Sb.post("community_comment_reactions", "{\"comment_id\":\"$cid\",\"user_id\":\"$uid\",\"emoji\":\"$em\"}") }
                        // If the delete, insert or refetch throws, onSuccess is skipped and chips
                        // stays unchanged.
                        if (cid.isNotEmpty()) io { Sb.get("community_comment_reactions","select=emoji,user_id&comment_id=in.($cid)") }
                            else emptyList<JSONObject>()
                    }.onSuccess { all -> chips = all.groupBy{it.str("emoji")}.mapValues{it.value.size} } }
                }
                // combinedClickable supplies the long press; onClick is empty, so a tap does
                // nothing.
                Row(Modifier.padding(vertical=6.dp).fillMaxWidth()
                    .combinedClickable(onClick = {}, onLongClick = { if (mine) deleteComment() }),
                    verticalAlignment=Alignment.Top) {
                    Box(Modifier.size(28.dp).clip(CircleShape).background(CardBgLight), contentAlignment=Alignment.Center) {
                        val av=p.str("avatar_url"); if(av.startsWith("http")) AsyncImage(av,"",contentScale=ContentScale.Crop,modifier=Modifier.fillMaxSize().clip(CircleShape)) else Text("👤",fontSize=12.sp)
                    }
                    Spacer(Modifier.width(8.dp))
                    Column(Modifier.weight(1f)) {
                        // The doctor badge (a navy seal) appears only when is_doctor is true.
                        Row { Text(p.str("full_name"), color=Gold, fontSize=10.sp, fontWeight=FontWeight.Bold); if(p.optBoolean("is_doctor")){Spacer(Modifier.width(2.dp)); SealBadge(Navy, size = 12)} }
                        Text(c.str("text"), color= TextSecondary, fontSize=12.sp)
                        if (mine) Text("اضغط مطولًا للحذف", color = Color(0xFF64748B), fontSize = 9.sp)
                        // Passes the sheet-wide chips map, uid and toggleChip by reference.
                        reactionChips(chips, uid, ::toggleChip)
                    }
                }
            }
        }
    }
    // The effect starts only while the sheet is visible, and its body calls onDismiss if
    // visibility has dropped by the time it runs.
    if(sheetState.isVisible) LaunchedEffect(sheetState.isVisible) { if(!sheetState.isVisible){ onDismiss() } }
    }

/**
 * Counts whole minutes since the timestamp and divides with integer division. For example, 59
 * minutes gives 59m, 150 gives 2h and 3000 gives 2d. Unparseable input yields an empty string, and
 * a future time gives a negative count shown with m.
 */
fun compactAgo(iso: String): String = try {
    val instant = OffsetDateTime.parse(iso).toInstant()
    val m = (System.currentTimeMillis() - instant.toEpochMilli()) / 60000L
    when { m < 60L -> "${m}m"; m < 1440L -> "${m / 60}h"; else -> "${m / 1440}d" }
} catch (_: Exception) { "" }
