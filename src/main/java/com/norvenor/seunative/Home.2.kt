/*
 * Fetches the newest posts, then queries related tables by the returned post and author ids,
 * writing each result into Compose state as soon as it arrives. Because state is written step by
 * step, a failure partway through keeps whatever was already published.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import org.json.JSONObject

// Loads the home feed: fetches the posts, then the author profiles, likes, saves, reposts and
// comment counts that go with them, and writes the results into state. A failed request
// (other than the reposts one) leaves an error message in [error].
suspend fun homeScreenLoad(
    videoOnly: MutableState<Boolean>,
    posts: MutableState<List<JSONObject>>,
    loading: MutableState<Boolean>,
    postsById: MutableState<Map<String, JSONObject>>,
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
            setPostsById(postsById, profs.associateBy { it.str("id") })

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
