/*
 * Holds the comment sheet's values in Compose MutableState holders and fills them in two steps:
 * first a post's comments, then the profiles of their distinct authors, mapped by id, with any
 * failure reported through an error state.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import org.json.JSONObject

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
    commentsByIdState: MutableState<Map<String, JSONObject>>,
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
            setCommentsById(commentsByIdState, users.associateBy { it.str("id") })
        }
    } catch (_: Exception) { setError(errorState, "تعذر تحميل التعليقات") }
}
