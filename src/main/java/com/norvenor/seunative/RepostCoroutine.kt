/*
 * Builds a suspend block for a caller to launch that flips the repost for one post, waiting for
 * the reposts write before it touches the local set.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// Repost toggle: removes or creates the reposts row, then updates the local set;
// shows an error if the write fails.
fun RepostCoroutine(
    id: String,
    reposted: MutableState<Set<String>>,
    uid: String,
    err: MutableState<String>
): suspend CoroutineScope.() -> Unit {
    return {
        try {
            // The direction comes from the set when the block runs, not when it is built. The set
            // changes only after the write returns, so a failed write leaves it as it was.
            if (id in reposted.value) {
                io { Sb.delete("reposts", "post_id=eq.$id&user_id=eq.$uid") }
                reposted.value = reposted.value - id
            } else {
                io { Sb.insert("reposts", JSONObject().put("post_id", id).put("user_id", uid)) }
                reposted.value = reposted.value + id
            }
        } catch (e: Exception) { err.value = tr("تعذر التنفيذ") }
    }
}
