/*
 * Click action that stores the given post object p in openPost, so anything reading that state
 * sees this post.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import org.json.JSONObject

// Marks the post as the currently open post.
class OpenPostAction(
    private val p: JSONObject,
    private val openPost: MutableState<JSONObject?>
) : () -> Unit {
    override fun invoke() { openPost.value = p }
}
