/*
 * Renders one post of a lazy list as a PostCard. Author, like, save, repost and comment data come
 * from shared MutableState maps and sets, keyed by post id or author id. Each card callback is
 * either a small action object given the post, its id, the user id and the matching state, or a
 * lambda that launches on the constructor's CoroutineScope.
 */
package com.norvenor.seunative

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class HomePostItemContent(
    private val items: List<Any?>,
    private val uid: String,
    private val onOpenReels: () -> Unit,
    private val authorsState: MutableState<Map<String, JSONObject>>,
    private val mineState: MutableState<Set<String>>,
    private val savedState: MutableState<Set<String>>,
    private val likesState: MutableState<Map<String, Int>>,
    private val commentsState: MutableState<Map<String, Int>>,
    private val repostedState: MutableState<Set<String>>,
    private val scope: CoroutineScope,
    private val errState: MutableState<String>,
    private val openPostState: MutableState<JSONObject?>,
    private val ctx: Context,
    private val postsState: MutableState<List<JSONObject>>,
    private val onOpenAuthor: (JSONObject) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be a JSONObject; any other item throws ClassCastException here.
        val p = items[index] as JSONObject
        val pid = str(p, "id")
        // If the author id is missing from authorsState, the name falls back to a tr value, the
        // avatar to an empty string, and the flags to false.
        val author = authorsState.value[str(p, "author")]
        // image_path is used only if it starts with "http". A media_type of "video" routes it to
        // videoUrl and any other type to imageUrl; for example, an http path with type "image"
        // sets imageUrl and leaves videoUrl null. Liked and saved are read at composition and
        // handed to their actions as the current flags.
        PostCard(
            authorName = author?.let { str(it, "full_name") } ?: tr("طالب"),
            authorAvatar = author?.let { str(it, "avatar_url") } ?: "",
            timeLabel = tr(timeAgo(str(p, "created_at"))),
            body = str(p, "body"),
            imageUrl = str(p, "image_path").let { if (it.startsWith("http") && str(p, "media_type") != "video") it else null },
            videoUrl = str(p, "image_path").let { if (it.startsWith("http") && str(p, "media_type") == "video") it else null },
            liked = mineState.value.contains(pid),
            likesCount = likesState.value[pid] ?: 0,
            commentsCount = commentsState.value[pid] ?: 0,
            isOwner = author?.optString("role") == "owner",
            isVerified = author?.optBoolean("is_verified", false) ?: false,
            isPremium = author?.optBoolean("is_premium", false) ?: false,
            saved = savedState.value.contains(pid),
            onLike = LikeAction(mineState.value.contains(pid), pid, this.scope, mineState, likesState, uid, errState),
            onOpen = OpenPostAction(p, openPostState),
            onShare = ShareAction(p, ctx),
            onSave = SaveAction(savedState.value.contains(pid), pid, this.scope, savedState, uid, errState),
            reposted = repostedState.value.contains(pid),
            onRepost = {
                this@HomePostItemContent.scope.launch(block = RepostCoroutine(pid, repostedState, uid, errState))
            },
            isOwnPost = str(p, "author") == uid,
            pinned = p.optBoolean("pinned"),
            onPinToggle = {
                this@HomePostItemContent.scope.launch {
                    try {
                        // The new value is the inverse of pinned at click time, with a missing
                        // flag read as false, so the first toggle pins.
                        val np = !p.optBoolean("pinned")
                        io {
                            Sb.patch(
                                "posts",
                                "id=eq." + pid,
                                JSONObject().put("pinned", np),
                            )
                        }
                        // This runs only after the patch call returns; if that call throws, p
                        // keeps its old pinned value and only errState is set.
                        p.put("pinned", np)
                        // p was changed in place, so a fresh copy of the list is assigned to
                        // postsState.
                        postsState.value = postsState.value.toList()
                    } catch (e: Exception) {
                        errState.value = tr("تعذر التنفيذ")
                    }
                }
            },
            onReport = {
                this@HomePostItemContent.scope.launch {
                    try {
                        io {
                            // The reported user is the post's author, and the reason is always
                            // "post".
                            Sb.insert(
                                "reports",
                                JSONObject()
                                    .put("reporter", uid)
                                    .put("reported_user", str(p, "author"))
                                    .put("post_id", pid)
                                    .put("reason", "post"),
                            )
                        }
                    } catch (e: Exception) {
                        errState.value = tr("تعذر التنفيذ")
                    }
                }
            },
            onWatchReels = onOpenReels,
            onAuthorTap = OpenAuthorAction(onOpenAuthor, p),
        )
    }
}
