/*
 * Loads one user's profile and shows it as a header with stats, a tabbed three-column grid of
 * posts, a photo zoom dialog and a story viewer. UserProfileScreen runs load(), which writes the
 * profile, posts, like counts, reposts, active stories, saved posts and follow counts into
 * remembered state. Recomposition then passes all of it as plain parameters to UserProfileContent.
 * User actions come back through the on* lambdas, which launch coroutines in the screen's scope
 * and update that state or the notice text. ProfileTab and ProfileStatCell only draw the tab row and the
 * stat row.
 */
package com.norvenor.seunative

import android.content.Intent
import coil.compose.AsyncImage
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import org.json.JSONObject
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/**
 * Profile of a user loaded by id, with follow, message, share, report and story actions.
 */

@Composable
fun UserProfileScreen(
    userId: String,
    myId: String,
    onBack: () -> Unit,
    onOpenChat: (threadId: String, peerId: String, peerName: String) -> Unit = { _, _, _ -> },
    onOpenReels: () -> Unit = {},
) {
    // Stays null when the profile query yields no row, and once done is true that shows the error
    // column instead of the content.
    val profile = remember { mutableStateOf<JSONObject?>(null) }; val prof by profile
    val postsState = remember { mutableStateOf<List<JSONObject>>(emptyList()) }; val posts by postsState
    // Maps a post id to its number of like rows. Posts with no likes are absent from the map and
    // read as 0 in the grid.
    val likes = remember { mutableStateOf<Map<String, Int>>(emptyMap()) }; val postLikes by likes
    val repostPosts = remember { mutableStateOf<List<JSONObject>>(emptyList()) }; val repostsList by repostPosts
    val storiesState = remember { mutableStateOf<List<JSONObject>>(emptyList()) }; val stories by storiesState
    val savedPosts = remember { mutableStateOf<List<JSONObject>>(emptyList()) }; val myFavs by savedPosts
    // followers, following and mutual start at 0 and keep that value if the follow queries fail.
    val followersState = remember { mutableIntStateOf(0) }; var followers by followersState
    val followingState = remember { mutableIntStateOf(0) }; val following by followingState
    val mutualState = remember { mutableIntStateOf(0) }; val mutual by mutualState
    val isFollowingState = remember { mutableStateOf(false) }; var isFollowing by isFollowingState
    // Shared by the follow and message actions, so only one of them runs at a time; while it is
    // set, the follow button shows an ellipsis.
    var followBusy by remember { mutableStateOf(false) }
    // Feedback from the latest action, shown under the buttons in red. The follow and message
    // actions clear it when they start.
    var notice by remember { mutableStateOf("") }
    val errState = remember { mutableStateOf("") }; val err by errState
    // Set after the first load finishes and never reset, so a refresh keeps the current content on
    // screen instead of the spinner.
    val loading = remember { mutableStateOf(true) }; val done = !loading.value
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current

    // The load below, into this screen's states.
    suspend fun load() = loadUserProfile(userId, myId, profile, postsState, likes, repostPosts, storiesState, savedPosts,
        followersState, followingState, mutualState, isFollowingState, errState, loading)

    // Keyed on userId, so load runs again when the shown user changes.
    LaunchedEffect(userId) { load() }

    // A local copy, so the null check can smart-cast; prof itself is a delegated var.
    val p = prof
    // There are three states: a spinner before the first load ends, an error column with a back
    // button when no profile came back, and otherwise the content.
    if (!done) Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = Red) }
    else if (p == null) Column(
        Modifier.fillMaxSize().padding(28.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(if (err.isBlank()) tr("تعذر تحميل الملف") else err)
        Spacer(Modifier.height(12.dp))
        PrimaryButton(tr("رجوع")) { onBack() }
    } else {
        val name = p.str("full_name"); val uname = p.str("username"); val avatar = p.str("avatar_url")
        val cover = p.str("cover_url")
        UserProfileContent(
            name = name, username = uname, avatar = avatar,
            bio = p.str("bio"), college = p.str("college"), major = p.str("major"),
            verified = p.optBoolean("is_verified"), premium = p.optBoolean("is_premium"),
            posts = posts,
            likes = postLikes,
            repostPosts = repostsList,
            savedPosts = myFavs,
            stories = stories,
            followers = followers, following = following,
            mutual = mutual,
            isMe = userId == myId, isFollowing = isFollowing, followBusy = followBusy,
            notice = notice,
            onFollow = {
                if (!followBusy) scope.launch {
                    followBusy = true; notice = ""
                    try {
                        // Takes a snapshot at tap time so the request, the toggle and the count
                        // change all agree, even if the state changes while suspended.
                        val wasFollowing = isFollowing
                        io {
                            // Unfollowing deletes the row that matches both ids. Following inserts
                            // the (follower, followee) row.
                            if (wasFollowing) UnfollowAction(myId, userId)()
                            else FollowAction(myId, userId)()
                        }
                        isFollowing = !wasFollowing
                        // Adjusts the count locally instead of reloading; for example, 10
                        // followers become 11 after a follow.
                        followers += if (wasFollowing) -1 else 1
                    } catch (e: Exception) { notice = tr("تعذر تنفيذ العملية") }
                    // Reached after both success and failure, so the buttons always become usable
                    // again.
                    followBusy = false
                }
            },
            onMessage = {
                if (!followBusy) scope.launch {
                    followBusy = true; notice = ""
                    try {
                        // The response text is trimmed of quotes, spaces and newlines; for
                        // example, "abc" with quotes and a trailing newline becomes abc.
                        val tid = io(StartDmRpc(userId)).trim('"', ' ', '\n')
                        // Navigation happens only on success. On failure the notice is set and the
                        // chat is not opened.
                        onOpenChat(tid, userId, p.str("full_name"))
                    } catch (e: Exception) { notice = tr("تعذر فتح المحادثة") }
                    followBusy = false
                }
            },
            onShare = {
                try {
                    // A chooser wraps the send intent. Any exception from starting it is
                    // swallowed, so the tap then does nothing.
                    ctx.startActivity(
                        Intent.createChooser(
                            Intent(Intent.ACTION_SEND).setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, "${p.str("full_name")} (@${p.str("username")}) - Northfield Academy"),
                            null,
                        ),
                    )
                } catch (_: Exception) {}
            },
            onReport = {
                scope.launch { try { io(ReportProfileInsert(myId, userId)); notice = tr("شكراً — سيراجع الإداريون بلاغك") } catch (e: Exception) { notice = tr("تعذر الإبلاغ") } }
            },
            onRefresh = { scope.launch { load() } },
            onOpenReels = onOpenReels,
            onBack = onBack,
            coverUrl = cover,
            onStoryReply = { text ->
                scope.launch {
                    // Only a failure is reported through notice; a successful reply gives no
                    // feedback here.
                    try {
                        io { StoryReplies.send(sender = myId, author = userId, text = text) }
                    } catch (e: Exception) { notice = tr("تعذر الإرسال") }
                }
            },
        )
    }
}

/**
 * Loads [userId]'s profile as [myId] sees it into the given states: the profile, posts, like counts,
 * reposts, active stories, own saved posts and follow counts; loading turns false when it ends.
 */
suspend fun loadUserProfile(
    userId: String, myId: String, profile: MutableState<JSONObject?>, postsState: MutableState<List<JSONObject>>,
    likes: MutableState<Map<String, Int>>, repostPosts: MutableState<List<JSONObject>>,
    storiesState: MutableState<List<JSONObject>>, savedPosts: MutableState<List<JSONObject>>,
    followersState: MutableIntState, followingState: MutableIntState, mutualState: MutableIntState,
    isFollowingState: MutableState<Boolean>, errState: MutableState<String>, loading: MutableState<Boolean>,
) {
    var prof by profile; var posts by postsState; var postLikes by likes; var repostsList by repostPosts
    var stories by storiesState; var myFavs by savedPosts; var followers by followersState
    var following by followingState; var mutual by mutualState; var isFollowing by isFollowingState; var err by errState
    // Only the profile and posts queries are guarded by the outer try, so their failure alone sets
    // err (and drops a profile of another user). Every later section has its own try, so one
    // failing section keeps its previous value and the rest still load.
    try {
        // firstOrNull gives null for an empty result, which later selects the error branch.
        prof = io { Sb.get("profiles_public", "select=*&id=eq.$userId") }.firstOrNull()
        posts = io { Sb.get("posts", "select=*&author=eq.$userId&order=created_at.desc&limit=60") }
        // The ids are joined with commas into an in.(...) filter; for example, posts a and b
        // give in.(a,b).
        val pids = posts.map { it.str("id") }
        if (pids.isNotEmpty()) {
            val idl = pids.joinToString(",")
            try {
                // Counts the rows per post_id; for example, rows for a, a and b give {a=2,
                // b=1}.
                postLikes = io { Sb.get("post_likes", "select=post_id&post_id=in.($idl)") }
                    .groupingBy { it.str("post_id") }.eachCount()
            } catch (e: Exception) {}
        }
        // reposts list
        try {
            // The ids come newest first, capped at 60. The posts themselves are fetched in a
            // second query.
            val rpIds = io { Sb.get("reposts", "select=post_id&user_id=eq.$userId&order=created_at.desc&limit=60") }
                .map { it.str("post_id") }
            repostsList = if (rpIds.isEmpty()) emptyList() else {
                val map = io { Sb.get("posts", "select=*&id=in.(${rpIds.joinToString(",")})") }
                    .associateBy { it.str("id") }
                // Walking rpIds keeps the repost order, and mapNotNull drops ids with no
                // matching post. For example, rpIds [c, a] with only a found gives [a].
                rpIds.mapNotNull { map[it] }
            }
        } catch (e: Exception) {}
        // active stories
        try {
            // Current time with its offset, used as the cutoff so that only stories expiring
            // after now are requested. Oldest comes first, so index 0 is the earliest story.
            val nowIso = OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            stories = io { Sb.get("stories", "select=*&author=eq.$userId&expires_at=gt.${enc(nowIso)}&order=created_at.asc") }
        } catch (e: Exception) {}
        // saved posts are only loaded on one's own profile
        if (userId == myId && myId.isNotBlank()) {
            try {
                val favs = io {
                    Sb.get("post_saves", "select=post_id&user_id=eq.$myId&order=created_at.desc&limit=60")
                }.map { it.str("post_id") }
                // Same two-step lookup as reposts: it keeps the save order and drops ids with
                // no post.
                myFavs = if (favs.isEmpty()) emptyList() else {
                    val map = io { Sb.get("posts", "select=*&id=in.(${favs.joinToString(",")})") }
                        .associateBy { it.str("id") }
                    favs.mapNotNull { map[it] }
                }
            } catch (e: Exception) {}
        }
        try {
            // The follower ids are kept as a list because the mutual count below reuses them,
            // not only their number.
            val fers = io { Sb.get("follows", "select=follower&followee=eq.$userId") }.map { it.str("follower") }
            followers = fers.size
            following = io { Sb.get("follows", "select=followee&follower=eq.$userId") }.size
            // Runs only when signed in and viewing someone else. On one's own profile, mutual
            // and isFollowing keep their defaults.
            if (myId.isNotBlank() && myId != userId) {
                val mine = io { Sb.get("follows", "select=followee&follower=eq.$myId") }.map { it.str("followee") }.toSet()
                mutual = mine.intersect(fers.toSet()).size
                isFollowing = mine.contains(userId)
            }
        } catch (e: Exception) {}
        // Cleared on success, so a later refresh that succeeds removes an earlier error.
        err = ""
    } catch (e: Exception) { if (prof?.str("id") != userId) prof = null; err = tr("تعذر تحميل الملف") }
    loading.value = false
}


/**
 * Holds only UI state (tab, menu, zoomed, storyOpen) and draws everything else from its
 * parameters, so every data change comes from the caller.
 */
@Composable
fun UserProfileContent(
    name: String, username: String, avatar: String, bio: String, college: String, major: String,
    verified: Boolean, premium: Boolean,
    posts: List<JSONObject>, likes: Map<String, Int> = emptyMap(),
    repostPosts: List<JSONObject> = emptyList(), savedPosts: List<JSONObject> = emptyList(),
    stories: List<JSONObject> = emptyList(),
    followers: Int, following: Int, mutual: Int = 0, isMe: Boolean = false, isFollowing: Boolean = false,
    followBusy: Boolean = false, notice: String = "",
    onFollow: () -> Unit = {}, onMessage: () -> Unit = {}, onShare: () -> Unit = {}, onReport: () -> Unit = {},
    onRefresh: () -> Unit = {}, onOpenReels: () -> Unit = {}, onBack: () -> Unit = {},
    coverUrl: String = "", onStoryReply: ((String) -> Unit)? = null,
) {
    var tab by remember { mutableIntStateOf(0) } // 0 photos, 1 videos, 2 reposts, 3 saved
    var menu by remember { mutableStateOf(false) }
    var zoomed by remember { mutableStateOf<JSONObject?>(null) }
    // -1 means no story is open; any other value is an index into stories.
    var storyOpen by remember { mutableStateOf(-1) }
    val ctx = LocalContext.current
    // Every post whose media_type is not video counts as a photo, including a blank type.
    val photos = posts.filter { it.str("media_type") != "video" }
    val videos = posts.filter { it.str("media_type") == "video" }
    // Booleans sort false before true, so descending puts pinned posts first, and the stable sort
    // keeps the rest in their given order. For example, [a, b(pinned), c] becomes [b, a, c].
    val list = when (tab) { 0 -> photos.sortedByDescending { it.optBoolean("pinned") }; 1 -> videos; 2 -> repostPosts; else -> savedPosts }

    Box(Modifier.fillMaxSize().background(Color(0xFFF5F7FB)), Alignment.TopStart) {
        // The header is one item spanning all three columns, so it scrolls together with the grid
        // below it.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize().animateContentSize(),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            item(span = { GridItemSpan(3) }) {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(Modifier.fillMaxWidth().height(150.dp).background(Navy)) {
                        // A missing image leaves the navy background visible.
                        ProfileImage(coverUrl, Modifier.fillMaxSize())
                        IconButton(onClick = onBack, modifier = Modifier.align(Alignment.TopStart)) {
                            Icon(Icons.Filled.ArrowBack, null, tint = Color.White)
                        }
                        Box(Modifier.align(Alignment.TopEnd)) {
                            IconButton(onClick = { menu = true }, Modifier.testTag("profile_menu")) { Icon(Icons.Filled.MoreVert, null, tint = Color.White) }
                            // Share is always offered, while Report is offered only on other
                            // users' profiles.
                            DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                                DropdownMenuItem(text = { Text(tr("مشاركة")) }, onClick = { menu = false; onShare() })
                                if (!isMe) {
                                    DropdownMenuItem(text = { Text(tr("إبلاغ")) }, onClick = { menu = false; onReport() })
                                }
                            }
                        }
                    }
                    // tapping the avatar opens the first active story
                    Box(
                        Modifier.padding(top = 10.dp).size(92.dp)
                            .border(3.dp, if (stories.isNotEmpty()) Red else Color.White, CircleShape)
                            .clip(CircleShape).background(Color(0xFFE6E8EE))
                            .clickable(enabled = stories.isNotEmpty()) { storyOpen = 0 }.testTag("profile_story_ring"),
                    ) {
                        // Without a matching image, the grey circle stays empty.
                        ProfileImage(avatar, Modifier.fillMaxSize())
                    }
                    Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(name, color = Navy, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
                        if (verified) Text(" ✓", color = Color(0xFF3B82F6), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        if (premium) Text(" ★", color = Color(0xFFE0A100), fontSize = 15.sp)
                    }
                    Text("@$username", color = Color(0xFF6A7386), fontSize = 13.sp)
                    // Blank parts are dropped before joining; for example, college X with a blank
                    // major gives X, and X with Y gives X · Y.
                    val study = listOf(college, major).filter { it.isNotBlank() }.joinToString(" · ")
                    if (study.isNotBlank()) Text(study, color = Color(0xFF6A7386), fontSize = 12.5.sp, maxLines = 1)
                    if (bio.isNotBlank()) {
                        Text(bio, Modifier.padding(horizontal = 20.dp, vertical = 6.dp), color = Navy, fontSize = 13.5.sp)
                    }
                    Row(Modifier.fillMaxWidth().padding(vertical = 10.dp)) {
                        // The post count is photos plus videos, which equals posts.size; reposts
                        // and saved posts are not counted.
                        ProfileStatCell(photos.size + videos.size, tr("منشور"), Modifier.weight(1f))
                        ProfileStatCell(followers, tr("متابع"), Modifier.weight(1f))
                        ProfileStatCell(following, tr("يتابع"), Modifier.weight(1f))
                    }
                    // Hidden when there are no mutual follows, and always hidden on one's own
                    // profile.
                    if (!isMe && mutual > 0) {
                        Text("$mutual ${tr("متابعون مشتركون")}", color = Color(0xFF6A7386), fontSize = 12.5.sp)
                    }
                    if (!isMe) {
                        Row(
                            Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            PrimaryButton(if (followBusy) "…" else if (isFollowing) tr("إلغاء المتابعة") else tr("متابعة"), modifier = Modifier.weight(1f)) { onFollow() }
                            PrimaryButton(tr("رسالة"), modifier = Modifier.weight(1f)) { onMessage() }
                        }
                    }
                    if (notice.isNotBlank()) Text(notice, Modifier.padding(6.dp), color = Red, fontSize = 12.5.sp)
                    Row(Modifier.fillMaxWidth()) {
                        // The saved tab exists only on one's own profile, so three or four tabs
                        // share the width equally.
                        ProfileTab("${tr("الصور")} ${photos.size}", tab == 0, Modifier.weight(1f)) { tab = 0 }
                        ProfileTab("${tr("الفيديو")} ${videos.size}", tab == 1, Modifier.weight(1f)) { tab = 1 }
                        ProfileTab("${tr("إعادة النشر")} ${repostPosts.size}", tab == 2, Modifier.weight(1f)) { tab = 2 }
                        if (isMe) ProfileTab("${tr("المحفوظات")} ${savedPosts.size}", tab == 3, Modifier.weight(1f)) { tab = 3 }
                    }
                }
            }
            // Prefixing the key with the tab keeps keys apart when the same post appears in more
            // than one tab.
            items(list, key = { "${tab}_${it.str("id")}" }) { post ->
                Box(
                    Modifier.aspectRatio(1f).testTag("profile_post").background(Color(0xFFE6E8EE)).clickable {
                        // In the video tab a tap calls onOpenReels instead of opening the post;
                        // every other tab opens the zoom dialog.
                        if (tab == 1) onOpenReels() else zoomed = post
                    },
                ) {
                    ProfileImage(post.str("image_path"), Modifier.fillMaxSize())
                    val likeCount = likes[post.str("id")] ?: 0
                    if (likeCount > 0) {
                        Text("♥ $likeCount", Modifier.align(Alignment.BottomStart).padding(4.dp), color = Color.White, fontSize = 11.sp)
                    }
                }
            }
            // The placeholder text follows the current tab; tab 0 falls to the else branch.
            if (list.isEmpty()) {
                item(span = { GridItemSpan(3) }) {
                    Box(Modifier.fillMaxWidth().padding(vertical = 40.dp), contentAlignment = Alignment.Center) {
                        Text(
                            when (tab) {
                                1 -> tr("لا توجد فيديوهات")
                                2 -> tr("لا توجد إعادات نشر")
                                3 -> tr("لا توجد منشورات محفوظة")
                                else -> tr("لا توجد منشورات")
                            },
                            color = Color(0xFF9AA3B5), fontSize = 13.5.sp,
                        )
                    }
                }
            }
        }
    }

    // A blank image_path is passed as null, and dismissing the dialog clears zoomed.
    zoomed?.let { post ->
        val path = post.str("image_path")
        val bitmap = LocalFixtureImages.current[path]
        Dialog(onDismissRequest = { zoomed = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            PhotoZoomOverlay(bitmap, path.ifBlank { null }) { zoomed = null }
        }
    }

    // The range check covers both -1 and an index left stale if stories shrank after a refresh.
    if (storyOpen in stories.indices) {
        val s = stories[storyOpen]
        // Remembered inside this branch, so the draft persists while moving between stories and is
        // dropped when the dialog closes.
        var storyReply by remember { mutableStateOf("") }
        Dialog(
            onDismissRequest = { storyOpen = -1; onRefresh() },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            // The first lambda moves to the next story, or at the last one closes the dialog and
            // refreshes. Like dismissing, closing also calls onRefresh.
            StoryViewer(
                s.str("media_url"), s.str("media_type"),
                stories.size, storyOpen,
                name, avatar,
                verified, premium, compactAgo(s.str("created_at")),
                isMe, storyReply, { storyReply = it },
                false, onStoryReply != null,
                { if (storyOpen < stories.size - 1) storyOpen += 1 else { storyOpen = -1; onRefresh() } },
                { storyOpen = -1; onRefresh() },
                {
                    // Blank replies are ignored, and the draft is cleared only after it is handed
                    // to onStoryReply.
                    val text = storyReply.trim()
                    if (text.isNotEmpty()) { onStoryReply?.invoke(text); storyReply = "" }
                },
                { onStoryReply?.invoke("❤️") },
                {
                    try {
                        ctx.startActivity(
                            Intent.createChooser(
                                Intent(Intent.ACTION_SEND).setType("text/plain")
                                    .putExtra(Intent.EXTRA_TEXT, s.str("media_url")),
                                null,
                            ),
                        )
                    } catch (_: Exception) {}
                },
            )
        }
    }
}

/**
 * The selected tab gets bold navy text and a red bar. Unselected tabs keep a transparent bar of
 * the same size, so switching tabs does not change the row height.
 */
@Composable
internal fun ProfileTab(label: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Column(modifier.clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            label, Modifier.padding(vertical = 10.dp),
            color = if (selected) Navy else Color(0xFF9AA3B5),
            fontSize = 13.5.sp,
            fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.Normal,
            maxLines = 1,
        )
        Box(Modifier.width(46.dp).height(3.dp).background(if (selected) Red else Color.Transparent))
    }
}
/**
 * Shows a number above its label, centered in the width given by the caller's modifier.
 */
@Composable
internal fun ProfileStatCell(n: Int, label: String, modifier: Modifier = Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("$n", color = Navy, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
        Text(label, color = Color(0xFF6A7386), fontSize = 12.5.sp)
    }
}

/** A fixture image for [url] when one is provided, else the picture loaded from [url]; nothing when blank. */
@Composable
private fun ProfileImage(url: String, modifier: Modifier) {
    val fixture = LocalFixtureImages.current[url]
    if (fixture != null) Image(fixture, null, modifier, contentScale = ContentScale.Crop)
    else if (url.isNotBlank()) AsyncImage(url, null, modifier, contentScale = ContentScale.Crop)
}

/** A post's picture over black, fitted to the screen; a tap anywhere closes it. */
@Composable
fun PhotoZoomOverlay(bitmap: ImageBitmap?, url: String?, onClose: () -> Unit) {
    Box(Modifier.fillMaxSize().background(Color.Black).clickable(onClick = onClose).testTag("photo_zoom"), Alignment.Center) {
        if (bitmap != null) Image(bitmap, null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        else if (url != null) AsyncImage(url, null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
    }
}
