/*
 * Inserts a comment by the current user, then clears the input and reloads the list, or sets a
 * fixed error message in err.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal suspend fun submitComment(
  postId: String,
  body: String,
  input: MutableState<String>,
  list: MutableState<List<JSONObject>>,
  who: MutableState<Map<String, JSONObject>>,
  err: MutableState<String>
) {
  try {
    io { Sb.insert("comments", JSONObject().put("post_id",
          postId).put("author", Sb.uid).put("body", body)) }
    // Runs only after the insert succeeds; if it throws, input keeps the typed text and any exception
    // from io or load ends in the catch.
    input.value = ""
    loadComments(postId, list, who, err)
  } catch (e: Exception) {
    err.value = "تعذر الإرسال"
    }
}
