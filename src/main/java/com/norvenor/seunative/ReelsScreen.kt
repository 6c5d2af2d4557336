/*
 * The reels page: the video posts, loaded the way the feed loads its posts (homeScreenLoad with
 * the video flag), shown one per page in a vertical pager. Each page plays its ExoPlayer (kept by
 * syncPlayers for the current and the next page, released by PlayerReleaseEffect), pauses on a
 * tap, likes on a double tap with a heart burst, and carries the author and caption
 * (ReelAuthorAndCaption) and the action rail (ReelsOverlayContent). Like and save go through the
 * feed's calls; comments open the shell's sheet through onSheet, and a new tick reloads the list.
 */
package com.norvenor.seunative

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Each reel's likes, saves and counts are kept here in maps keyed by post id. Every page reads
 * them from this one place, so a like on any page updates its count at once.
 */
@Composable
fun ReelsScreen(
    onSheet: (String) -> Unit,
    onOpenProfile: (String) -> Unit,
    onBack: () -> Unit,
    onBell: () -> Unit,
    onGear: () -> Unit,
    bellBadge: Int,
    tick: Int,
) {
    // With no signed-in user the id is empty, and it still goes to homeScreenLoad as it is.
    val uid = Sb.uid ?: ""
    val videosOnly = remember { mutableStateOf(true) }
    val posts = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val authors = remember { mutableStateOf<Map<String, JSONObject>>(emptyMap()) }
    val likes = remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    val liked = remember { mutableStateOf<Set<String>>(emptySet()) }
    val saved = remember { mutableStateOf<Set<String>>(emptySet()) }
    val reposted = remember { mutableStateOf<Set<String>>(emptySet()) }
    val comments = remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    val err = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current

    // A new tick (the comments sheet closed) reloads, so the counts are fresh.
    LaunchedEffect(tick) {
        homeScreenLoad(videosOnly, posts, loading, authors, likes, uid, liked, saved, reposted, comments, err)
    }
    // The list is rebuilt on every recomposition from the posts and the maps. A post whose author
    // row is missing gets the localized fallback name, and a missing count reads 0. The premium
    // and verified marks are set only when the field is exactly true.
    val reels = posts.value.map { p ->
        val id = p.str("id"); val a = authors.value[p.str("author")]
        ReelItem(
            id, p.str("image_path"), p.str("body"), p.str("author"),
            a?.str("full_name").orEmpty().ifBlank { tr("طالب") }, a?.str("avatar_url").orEmpty(),
            likes.value[id] ?: 0, comments.value[id] ?: 0, liked.value.contains(id), saved.value.contains(id),
            authorPremium = a?.optBoolean("is_premium") == true, authorVerified = a?.optBoolean("is_verified") == true,
            authorUser = a?.str("username").orEmpty(),
        )
    }
    val onLike: (ReelItem) -> Unit = { r ->
        scope.launch {
            // As in the feed: the count and the flag move once the server took the like.
            if (Sb.reactToPost(r.id, "like")) {
                // The direction is read from the current state after the server has answered. For
                // example, a reel with 4 likes that is not yet liked goes to 5 and joins liked,
                // and one already liked goes to 3 and leaves liked.
                val cur = likes.value.toMutableMap(); val had = liked.value.contains(r.id)
                cur[r.id] = (cur[r.id] ?: 0) + if (had) -1 else 1; likes.value = cur
                liked.value = if (had) liked.value - r.id else liked.value + r.id
            } else ctx.ui { Helpers.showToast("تعذّر الإعجاب", "warn") }
        }
    }
    val onSave: (ReelItem) -> Unit = { r ->
        scope.launch {
            // Save flips the local set only when the server call succeeded, matching the row that
            // savePost adds or removes.
            if (Sb.savePost(r.id, "")) saved.value = if (saved.value.contains(r.id)) saved.value - r.id else saved.value + r.id
            else ctx.ui { Helpers.showToast("تعذر التنفيذ", "warn") }
        }
    }
    // Share needs the raw post, which it finds by id. If a reload has removed the post, the tap
    // does nothing.
    val onShare: (ReelItem) -> Unit = { r -> posts.value.firstOrNull { it.str("id") == r.id }?.let { ShareAction(it, ctx)() } }

    // The count lambda reads reels.size, so the pager follows the list as it is reloaded.
    val pager = rememberPagerState { reels.size }
    // Players are keyed by video URL, so two reels with the same URL share one player.
    val players = remember { mutableStateMapOf<String, ExoPlayer>() }
    DisposableEffect(Unit, effect = PlayerReleaseEffect(players))
    // This reruns whenever the current page or the list of URLs changes, for example after a
    // reload brings new reels.
    LaunchedEffect(reels.map { it.videoUrl }, pager.currentPage) { syncPlayers(reels, pager, players, ctx) }

    Column(Modifier.fillMaxSize()) {
        SettingsHeader(tr("ريلز"), bellBadge, onBack, onBell, onGear)
        Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            // The error text wins over the spinner and the empty text. The spinner shows only
            // while loading with nothing yet to show, so a reload keeps the old reels on screen.
            // The pager sits outside this chain and is drawn in every case, with no pages when the
            // list is empty.
            if (err.value.isNotBlank()) Text(err.value, Modifier.padding(16.dp), color = Color.White, fontSize = 14.sp)
            else if (loading.value && reels.isEmpty()) CircularProgressIndicator(color = Color.White)
            else if (reels.isEmpty()) Text("لا توجد ريلز بعد", Modifier.padding(16.dp), color = Color.White, fontSize = 14.sp)
            // Keying pages by post id keeps each page's remembered state with its reel when a
            // reload reorders the list.
            VerticalPager(pager, Modifier.fillMaxSize(), key = { reels[it].id }) { page ->
                val r = reels[page]
                val paused = remember { mutableStateOf(false) }
                val burst = remember { mutableStateOf(false) }
                val buffering = remember { mutableStateOf(false) }
                val prog = remember { mutableStateOf(0f) }
                val capExpanded = remember { mutableStateOf(false) }
                // The heart grows from 0 to 1 when burst turns on. It shrinks back once the effect
                // below clears burst 700 ms later.
                val burstScale = animateFloatAsState(if (burst.value) 1f else 0f, label = "burst")
                // The heart shows for a moment after a double tap.
                LaunchedEffect(burst.value) { if (burst.value) { delay(700); burst.value = false } }
                // The gesture detector is keyed on r, so it restarts when the item changes and the
                // double tap sees the current liked flag.
                Box(Modifier.fillMaxSize().testTag("reel_${r.id}").pointerInput(r, ReelsTapGestures(r, onLike, burst, paused))) {
                    // A page shows no video until syncPlayers has put a player under its URL. The
                    // second argument is true only for the page the pager is on.
                    players[r.videoUrl]?.let { player ->
                        ReelsVideo(player, page == pager.currentPage, paused.value, false,
                            ReelsProgressListener(prog), ReelsBufferingListener(buffering))
                    }
                    if (buffering.value) CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color.White)
                    if (paused.value) Icon(Icons.Filled.PlayArrow, tr("متوقف"), Modifier.align(Alignment.Center).size(72.dp), tint = Color.White)
                    // The heart is always composed, and at scale 0 it is invisible.
                    Icon(ReelsIcons.heartFilled, null, Modifier.align(Alignment.Center).size(110.dp).graphicsLayer(ReelsBurstScale(burstScale)),
                        tint = Color(0xFFFF4D5E))
                    ReelAuthorAndCaption(this, 0f, onOpenProfile, r, capExpanded).invoke()
                    with(ReelsOverlayContent(r, 0.dp, onOpenProfile, onLike, onSheet, onShare, onSave)) { invoke() }
                    // Progress is passed as a lambda, so the bar reads prog while it draws.
                    LinearProgressIndicator({ prog.value }, Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(2.dp),
                        color = Color.White, trackColor = Color.White.copy(alpha = 0.25f))
                }
            }
        }
    }
}
