/*
 * Shows a horizontal story tray for the signed-in user, lets them publish a picked image or video
 * as a story, and opens a full-screen viewer for one author's stories. StoriesRow owns all the
 * state: the tray, author records keyed by author id, the set of story ids already viewed, and the
 * open viewer. It passes slices of that state down to StoriesAddButton and StoriesGroupItem, which
 * only report taps back. Publishing, closing the viewer and finishing the last story all call load
 * again, so the rings and the tray are refreshed from the server after each change. compactAgo
 * formats each story's age for the viewer header.
 */
package com.norvenor.seunative

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.net.toUri
import java.time.Instant
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * When previewStories is given, it seeds the tray and the initial network load is skipped. uid
 * identifies both the viewer and the owner of the group that is moved to the front.
 */
@Composable
fun StoriesRow(uid: String, me: JSONObject, previewStories: List<JSONObject>? = null) {
    val context = LocalContext.current
    var tray by remember { mutableStateOf(previewStories ?: emptyList<JSONObject>()) }
    var cache by remember { mutableStateOf(emptyMap<String, JSONObject>()) }
    var seen by remember { mutableStateOf(setOf<String>()) }
    var publishing by remember { mutableStateOf(false) }
    // Loading and publishing share this error line. A later failure overwrites an earlier message,
    // and a successful tray load clears it.
    var publishError by remember { mutableStateOf("") }
    // Holds the open viewer as an author id plus that author's stories, and null means no dialog
    // is shown. viewerIndex picks the story inside it, and StoriesGroupItem resets it to 0 before
    // opening.
    var viewer by remember { mutableStateOf<Pair<String, List<JSONObject>>?>(null) }
    var viewerIndex by remember { mutableIntStateOf(0) }
    val stateScope = rememberCoroutineScope()

    // Loads the stories tray, their authors and the stories this user has already seen.
    suspend fun load() {
        val auth = freshAuth()
        // runCatching keeps a tray failure from stopping the views query below. On success, first
        // is the story list and second is the author records keyed by author id.
        val latest = runCatching { io { fetchStoryTray(uid, auth) } }
        latest.onSuccess { loaded ->
            tray = loaded.first
            cache = loaded.second
            publishError = ""
        }.onFailure { failure ->
            publishError = failure.message?.ifBlank { "تعذر تحميل الحالات" } ?: "تعذر تحميل الحالات"
        }
        runCatching {
            // This query is fetched separately with the same auth. At most 3000 view rows are
            // read, so seen holds only those story ids.
            val rows = io { restList("story_views", mapOf("select" to "story_id", "viewer" to "eq.$uid", "limit" to "3000"), auth) }
            seen = rows.map { str(it, "story_id") }.toSet()
        }.onFailure { failure ->
            publishError = failure.message?.ifBlank { "تعذر تحميل المشاهدات" } ?: "تعذر تحميل المشاهدات"
        }
    }

    // Keyed on Unit, so it runs once when the row enters composition.
    LaunchedEffect(Unit) {
        if (previewStories == null) load()
    }

    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            stateScope.launch {
                // publishing drives the spinner on the add button until finally resets it, whether
                // the upload succeeds or fails.
                publishing = true
                publishError = ""
                try {
                    val bytes = io {
                        // When openInputStream returns null it becomes an exception with a
                        // message, and that message ends up in publishError.
                        val input = context.contentResolver.openInputStream(uri) ?: error("تعذر قراءة الملف")
                        processAttachment(input.use { it.readBytes() }, context.contentResolver.getType(uri))
                    }
                    // The file extension is the MIME subtype, so image/jpeg gives jpeg and a path
                    // of the form uid/status-<millis>.jpeg. The millisecond timestamp gives
                    // repeated uploads from the same user distinct paths.
                    val type = bytes.mime.split("/").last()
                    val path = "$uid/status-${System.currentTimeMillis()}.$type"
                    val auth = freshAuth()
                    // The story record stores the media value returned here, so the upload must
                    // finish before createDoc runs.
                    val media = io { mediaStorage.uploadBytes("status", path, bytes.bytes, bytes.mime, auth) }
                    // Expiry is 24 * 60 * 60 = 86400 seconds after now, written as an ISO-8601
                    // instant string.
                    val expiresAt = Instant.now().plusSeconds(24 * 60 * 60).toString()
                    io {
                        createDoc("stories", mapOf("author" to uid, "media_url" to media, "media_type" to bytes.mime, "expires_at" to expiresAt), auth)
                    }
                    // Reloading after the record is created makes the new story appear in the
                    // user's own group.
                    load()
                } catch (failure: Exception) {
                    publishError = failure.message ?: "تعذر نشر الحالة"
                } finally {
                    publishing = false
                }
            }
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
                StoriesAddButton(onCreate = openStoryPicker, publishing = publishing, me = me)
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
    if (publishError.isNotBlank()) Text(publishError, color = MaterialTheme.colorScheme.error, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 14.dp))
    viewer?.let { (author, stories) ->
        val story = stories.getOrNull(viewerIndex) ?: return@let
        val owner = cache[author]
        // Keyed by story id, so it runs again each time onNext advances. Own stories and stories
        // already in seen are never marked.
        LaunchedEffect(str(story, "id")) {
            if (author == uid || seen.contains(str(story, "id"))) return@LaunchedEffect
            // If marking fails, the ring stays unread locally and the story is tried again the
            // next time it is shown.
            try { io { markStorySeen(story, uid) } } catch (_: Exception) { return@LaunchedEffect }
            // Only update local unread UI after remote visibility is committed.
            try { seen = seen + str(story, "id") } catch (_: Exception) {}
        }
        // These remembers sit inside the viewer block, so draft, sending and replyError are
        // discarded when the dialog closes and start fresh for the next author.
        var draft by remember { mutableStateOf("") }
        var sending by remember { mutableStateOf(false) }
        var replyError by remember { mutableStateOf("") }
        // Every way out (dismiss, close, or passing the last story) sets viewer to null and
        // reloads, so the seen rings and the tray update.
        Dialog(
            onDismissRequest = { viewer = null; stateScope.launch { load() } },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            StoryViewer(
                mediaUrl = str(story, "media_url"),
                mediaType = str(story, "media_type"),
                total = stories.size,
                index = viewerIndex,
                name = owner?.let { str(it, "full_name") } ?: "طالب",
                avatar = owner?.let { str(it, "avatar_url") },
                verified = owner?.optBoolean("is_verified", false) ?: false,
                premium = owner?.optBoolean("is_premium", false) ?: false,
                time = compactAgo(str(story, "created_at")),
                mine = author == uid,
                draft = draft,
                onDraft = { draft = it },
                sending = sending,
                onNext = {
                    if (viewerIndex < stories.lastIndex) viewerIndex += 1
                    else { viewer = null; stateScope.launch { load() } }
                },
                onClose = { viewer = null; stateScope.launch { load() } },
                onSend = {
                    val reply = draft.trim()
                    if (reply.isBlank() || sending) return@StoryViewer
                    stateScope.launch {
                        // sending is shared with onLike, so only one reply request runs at a time,
                        // and the guards reject taps while one is in flight.
                        sending = true
                        replyError = ""
                        try {
                            io {
                                // The trimmed text is sent to the story's author, with a fresh
                                // auth obtained for each send.
                                StoryReplies.send(
                                    sender = uid,
                                    author = author,
                                    text = reply,
                                    auth = freshAuth(),
                                )
                            }
                            // The draft is cleared only after a successful send, so a failed reply
                            // keeps the typed text.
                            draft = ""
                        } catch (failure: Exception) {
                            replyError = failure.message ?: "تعذر إرسال الرد"
                        } finally {
                            sending = false
                        }
                    }
                },
                onLike = {
                    if (sending) return@StoryViewer
                    stateScope.launch {
                        sending = true
                        replyError = ""
                        try {
                            io {
                                // A like is sent as a heart reply through the same path as text
                                // replies.
                                StoryReplies.send(
                                    sender = uid,
                                    author = author,
                                    text = "❤️",
                                    auth = freshAuth(),
                                )
                            }
                            // Clearing the draft after a like also drops any text the user had
                            // typed.
                            draft = ""
                        } catch (failure: Exception) {
                            replyError = failure.message ?: "تعذر إرسال الرد"
                        } finally {
                            sending = false
                        }
                    }
                },
                onReport = {
                    context.startActivity(
                        Intent(Intent.ACTION_SENDTO).apply {
                            // ACTION_SENDTO with a mailto uri limits the chooser to email apps.
                            // The body carries the app version name and the story id, so the
                            // report identifies the content.
                            data = "mailto:support@app.example".toUri()
                            putExtra(Intent.EXTRA_SUBJECT, "Seu - ابلاغ عن محتوى")
                            putExtra(Intent.EXTRA_TEXT, "رفع التطبيق:\n${BuildConfig.VERSION_NAME}\n\nالسبب:\nمعرف الحالة: ${str(story, "id")}\n")
                        }
                    )
                }
            )
        }
    }
}

/**
 * Renders the user's own avatar with a small badge at its bottom-end corner. Tapping anywhere on
 * the tile calls onCreate, and the badge swaps its plus sign for a spinner while publishing is
 * true.
 */
@Composable
private fun StoriesAddButton(onCreate: () -> Unit, publishing: Boolean, me: JSONObject) {
    val strings = appStrings()
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.width(76.dp).clip(RoundedCornerShape(8.dp)).clickable(onClick = onCreate)
    ) {
        Box(modifier = Modifier.size(58.dp), contentAlignment = Alignment.BottomEnd) {
            Avatar(str(me, "full_name"), str(me, "avatar_url"), size = 58, verified = me.optBoolean("is_verified", false), premium = me.optBoolean("is_premium", false))
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .clip(CircleShape)
                    .background(Brand)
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
    ) {
        Box(modifier = Modifier.size(62.dp), contentAlignment = Alignment.Center) {
            Box(
                modifier = Modifier
                    .size(62.dp)
                    .clip(CircleShape)
                    .border(2.dp, if (allSeen) StoryDivider else Brand, CircleShape)
                    .padding(3.dp)
            ) {
                // The user's own tile uses the localized "you" label. Authors missing from cache
                // fall back to a default name and no avatar url.
                Avatar(if (author == uid) appStrings().you else (owner?.let { str(it, "full_name") } ?: "طالب"), owner?.let { str(it, "avatar_url") }, size = 48, verified = owner?.optBoolean("is_verified", false) ?: false, premium = owner?.optBoolean("is_premium", false) ?: false)
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = if (author == uid) appStrings().yourStory else (owner?.let { str(it, "full_name") } ?: "طالب"),
            fontSize = 11.sp,
            color = StoryText(),
            maxLines = 1
        )
    }
}

/**
 * Turns an ISO time into a short relative age. If parsing fails, the raw string is passed to
 * mappedArabicDate instead.
 */
private fun compactAgo(iso: String): String {
    val time = parseDateLoose(iso) ?: return mappedArabicDate(iso, shortDate = false)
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
        else -> mappedArabicDate(iso, shortDate = false)
    }
}
