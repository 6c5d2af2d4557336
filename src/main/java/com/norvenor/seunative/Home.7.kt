/*
 * Builds the home story rail in Compose. It loads unexpired stories, their authors' public
 * profiles and the user's view records through Sb, groups the stories by author and orders the
 * avatars as own slot, own group, unseen, then seen. Tapping an avatar fills emojiFor and viewer,
 * which composes StoryViewer. From the viewer, replies go out as direct messages and views are
 * posted back and added to seen. A Realtime subscription on stories reruns load, so the rail
 * follows server changes. CommentsSheet separately loads an author's comments, the missing
 * commenter profiles and the reaction counts, and compactAgo formats elapsed time.
 */
package com.norvenor.seunative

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * All rail state is remembered here. load overwrites stories, authors and seen, and every path
 * through it ends by clearing viewer, so a reload closes any open viewer.
 */
@Composable
fun StoriesRow(uid: String, profiles: Map<String, JSONObject>, myAvatar: String, myRole: String) {
    var stories by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var authors by remember { mutableStateOf<Map<String, JSONObject>>(emptyMap()) }
    // Holds story ids the user has viewed. It is filled from story_views and extended locally by
    // onViewed without a refetch.
    var seen by remember { mutableStateOf<Set<String>>(emptySet()) }
    // Id of the story the viewer opens at; empty means no viewer. It also keys the LaunchedEffect
    // that records a view through Entitlements.
    var viewer by remember { mutableStateOf("") }
    // author id to that author's stories
    var emojiFor by remember { mutableStateOf<Pair<String, List<JSONObject>>?>(null) }
    // Set only on a long press of the own slot when creation is allowed and the user already has
    // stories.
    var myMenu by remember { mutableStateOf(false) }
    // When true, orderedGroups starts with a null entry that renders as the user's own avatar with
    // the add badge.
    val createStoryOk = Entitlements.can(myRole, "create_story")
    // Raised from the menu's delete item. While it is true, the confirmation dialog shows and the
    // keyed effect at the end of this composable runs.
    var deleteMine by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Fetches stories whose expires_at is later than now, oldest first, then the authors' public
    // profiles, then this user's story_views. An exception keeps the previously loaded lists and
    // only resets viewer.
    suspend fun load() {
        try {
            // The offset form of the timestamp goes through enc before it is placed in the gt
            // filter.
            val nowIso = OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            val list = io { Sb.get("stories", "select=*&expires_at=gt.${enc(nowIso)}&order=created_at.asc") }
            stories = list
            // Distinct author ids joined by commas feed the in.(...) filter. With no stories the
            // string is empty, the profile request is skipped, and authors keeps its old value.
            val ids = list.map { it.str("author") }.distinct().joinToString(",")
            if (ids.isNotEmpty()) {
                val prof = io { Sb.get("profiles_public", "select=*&id=in.($ids)") }
                authors = prof.associateBy { it.str("id") }
            }
            val views = io { Sb.get("story_views", "select=story_id&viewer=eq.$uid") }
            seen = views.map { it.str("story_id") }.toSet()
            viewer = ""
        } catch (_: Exception) {
            viewer = ""
        }
    }
    // Record the view once a story is on screen.
    LaunchedEffect(viewer) { if (viewer.isNotEmpty()) Entitlements.markStoryViewed(uid, viewer) }
    // Initial load, repeated whenever uid changes.
    LaunchedEffect(uid) { load() }
    // Realtime: reload the rail when stories change.
    LaunchedEffect(uid) {
        // load is a suspend function, so the Realtime callback launches it in the remembered scope
        // rather than calling it directly.
        Realtime(listOf("stories")) { scope.launch { load() } }.start()
    }
    // Each group keeps the created_at ascending order of the query, so an author's list runs
    // oldest to newest.
    val grouped = stories.groupBy { it.str("author") }
    val authorIds = grouped.keys.toList()
    // Each filter keeps groupBy's first-appearance order. The sequence is: the null own slot when
    // creation is allowed, then the uid group, then other ids not in seen, then other ids in seen.
    val orderedGroups = buildList {
        if (createStoryOk) add(null) // null = my row
        authorIds.filter { it == uid }.forEach { add(it) }
        authorIds.filter { it != uid && it !in seen }.forEach { add(it) }
        authorIds.filter { it != uid && it in seen }.forEach { add(it) }
    }
    if (orderedGroups.isEmpty() && createStoryOk) return
    LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
        items(orderedGroups) { aid ->
            fun openViewer(author: String, list: List<JSONObject>) {
                // Opens at the first story whose id is not in seen, falling back to index 0. For
                // example, ids [a, b, c] with a seen start at b, and with all three seen start at
                // a.
                val start = list.indexOfFirst { it.str("id") !in seen }.takeIf { it >= 0 } ?: 0
                // Setting this pair makes the block further down compose StoryViewer for this
                // author's list.
                emojiFor = author to list
                viewer = list[start].str("id")
            }
            if (aid == null) MyStoryAvatar(myAvatar, showBadge = createStoryOk,
                onClick = { if (createStoryOk) null else openViewer(uid, grouped[uid]!!) },
                onLongClick = { if (createStoryOk && grouped[uid].orEmpty().isNotEmpty()) myMenu = true })
            else {
                // Non-null entries come from grouped's own keys, so this lookup always finds a
                // list.
                val s = grouped[aid]!!
                // An author whose profile was not loaded gets an empty JSONObject instead of null.
                val a = authors[aid] ?: JSONObject()
                AuthorAvatar(aid, s, a, isMine = aid == uid, seenAll = aid !in seen && aid != uid,
                    onClick = { openViewer(aid, s) })
            }
        }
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
        // The dialog offers only a dismiss button. Pressing it or dismissing the dialog clears
        // deleteMine.
        AlertDialog(onDismissRequest = { deleteMine = false }, confirmButton = {},
            title = { Text("حذف كل ستوريهاتك؟", fontWeight = FontWeight.Bold, color = TextWhite) },
            text = { Text("يُحذف كل ستوريهاتك وما فيها من ردود.", color = TextSecondary, fontSize = 12.sp) },
            dismissButton = { TextButton(onClick = { deleteMine = false }) { Text("لا", color = TextSecondary) } },
            containerColor = CardBg)
    }
    // Composes only while emojiFor holds an author and that author's stories. viewer supplies the
    // starting id.
    emojiFor?.let { (author, list) ->
        fun storyEmojiFor(s: JSONObject): String {
            // When a story's bg is a JSON array with at least three elements, its third element is
            // taken as the story's emoji; otherwise the result is empty.
            val x = s.opt("bg"); if (x is org.json.JSONArray && x.length() >= 3) return x.optString(2, "")
            return ""
        }
        // Keeps, in this fixed order, only the emojis that appear as the bg emoji of at least one
        // story in the list.
        val emojis = listOf("\uD83D\uDD25","❤️","😂","👍","😮")
            .filter { e -> list.any { s -> storyEmojiFor(s) == e } }
        // Reply state is remembered inside the let block, so it leaves composition and resets once
        // emojiFor returns to null.
        var reply by remember { mutableStateOf("") }
        var replyBusy by remember { mutableStateOf(false) }
        var replyNote by remember { mutableStateOf("") }
        // Sends a reply to the story's author as a direct message.
        fun sendReply(text: String) {
            // Blank text, or a reply already in flight, is ignored, which prevents double sends.
            if (text.isBlank() || replyBusy) return
            scope.launch {
                replyBusy = true
                replyNote = try {
                    // dm_with's result is trimmed of whitespace and surrounding double quotes
                    // before it is used as conversation_id.
                    val chatId = io { Sb.rpc("dm_with", JSONObject().put("other", author).toString()) }
                        .trim().trim('"')
                    io { Sb.post("messages",
                        JSONObject().put("conversation_id", chatId).put("sender", uid).put("text", text).toString()) }
                    // The input is cleared only after the message post returns. On an exception
                    // the text stays for another attempt.
                    reply = ""
                    "تم إرسال الرد"
                } catch (_: Exception) {
                    "تعذر إرسال الرد"
                }
                // The try is an expression assigned to replyNote, so this line runs after either
                // outcome.
                replyBusy = false
            }
        }
        StoryViewer(list = list, reactEmojis = emojis, initialId = viewer, uid = uid,
            reply = reply, onReplyChange = { reply = it }, replyBusy = replyBusy, replyNote = replyNote,
            onSendReply = { sendReply(it) },
            onViewed = { id ->
                scope.launch {
                    // The body is built with a string template. seen gains the id only after the
                    // post returns.
                    io { Sb.post("story_views",
                        """{"story_id":"$id","viewer":"$uid"}""") }
                    seen = seen + id
                }
            },
            onClose = { viewer = "" })
    }
    if (deleteMine) {
        // Keyed on deleteMine, so it runs once each time the flag turns true. It removes every
        // story authored by uid, clears the flag and reloads the rail.
        LaunchedEffect(deleteMine) {
            io { Sb.delete("stories", "author=eq.$uid") }
            deleteMine = false
            load()
        }
    }
}

/**
 * Shows the avatar image when the string starts with http and a placeholder otherwise, and adds
 * the plus badge when showBadge is set.
 */
@Composable
private fun MyStoryAvatar(avatar: String, showBadge: Boolean, onClick: () -> Unit, onLongClick: () -> Unit = {}) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.width(68.dp)
        // clickable has no long-click.
        .pointerInput(onClick, onLongClick) { detectTapGestures(onTap = { onClick() }, onLongPress = { onLongClick() }) }) {
        Box(contentAlignment = Alignment.BottomEnd) {
            Box(Modifier.size(60.dp).clip(CircleShape).background(CardBgLight).border(1.5.dp, Brush.linearGradient(listOf(Gold, Color(0xFF9333EA), Blue)), CircleShape), contentAlignment = Alignment.Center) {
                if (avatar.startsWith("http")) AsyncImage(avatar, "", contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize().clip(CircleShape))
                else Text("👤", fontSize = 28.sp)
            }
            if (showBadge) Box(Modifier.size(18.dp).clip(CircleShape).background(Gold).border(2.dp, NavyBg, CircleShape), contentAlignment = Alignment.Center) {
                Icon(Icons.Rounded.Add, null, tint = NavyBg, modifier = Modifier.size(12.dp))
            }
        }
        Spacer(Modifier.height(4.dp))
        Text("ستوريك", color = TextWhite, fontSize = 11.sp, fontWeight = FontWeight.Medium, maxLines = 1)
    }
}

/**
 * A true seenAll draws a flat translucent gray ring and a false one draws the multicolor ring. Own
 * groups show the own label in Gold, and other groups show the first word of full_name.
 */
@Composable
private fun AuthorAvatar(aid: String, stories: List<JSONObject>, prof: JSONObject, isMine: Boolean, seenAll: Boolean, onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.width(68.dp).clickable { onClick() }) {
        val ring = if (seenAll) Brush.linearGradient(listOf(Color.Gray.copy(alpha = .5f), Color.Gray.copy(alpha = .5f)))
                   else Brush.linearGradient(listOf(Gold, Color(0xFFF97316), Color(0xFF9333EA), Blue, Color(0xFF22C55E)))
        Box(Modifier.size(62.dp).clip(CircleShape).border(2.dp, ring, CircleShape).padding(3.dp).clip(CircleShape).background(CardBgLight), contentAlignment = Alignment.Center) {
            val av = prof.str("avatar_url"); if (av.startsWith("http")) AsyncImage(av, "", contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize().clip(CircleShape)) else Text("👤", fontSize = 26.sp)
        }
        Spacer(Modifier.height(4.dp))
        // A two-word full_name shows only its first word; a name without spaces shows whole.
        Text(if (isMine) "ستوريك" else prof.str("full_name").substringBefore(" "),
            color = if (isMine) Gold else TextWhite, fontSize = 11.sp, fontWeight = FontWeight.Medium, maxLines = 1)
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
    val cmt = rememberModalBottomSheetState(false)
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
    ModalBottomSheet(onDismissRequest={ onDismiss() }, sheetState=cmt, containerColor=CardBg, contentColor=TextWhite) {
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
                        // The doctor badge appears only when is_doctor is true and BADGES has a
                        // doctor entry.
                        Row { Text(p.fullName(), color=Gold, fontSize=10.sp, fontWeight=FontWeight.Bold); if(p.bool("is_doctor")){Spacer(Modifier.width(2.dp)); BADGES["doctor"]?.let{ BadgeBone(it.first, it.second, false) }} }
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
    if(cmt.isVisible) LaunchedEffect(cmt.isVisible) { if(!cmt.isVisible){ onDismiss() } }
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
