/*
 * Like button action: it changes mine and the count in likes right away, then deletes or inserts
 * the post_likes row for this post and uid in scope. If that call throws, both changes are undone
 * and err is set.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

// Optimistic — flip instantly, persist, revert + error if the write fails.
class LikeToggle(
    private val liked: Boolean,
    private val id: String,
    private val scope: CoroutineScope,
    private val mine: MutableState<Set<String>>,
    private val likes: MutableState<Map<String, Int>>,
    private val uid: String,
    private val err: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val was = liked
        mine.value = if (was) mine.value - id else mine.value + id
        // The count moves by one from its value before the click, and a missing entry counts as 0.
        // It never drops below 0, so 3 becomes 4 on a like and 0 stays 0 on an unlike.
        likes.value = likes.value + (id to ((likes.value[id] ?: 0) + (if (was) -1 else 1)).coerceAtLeast(0))
        scope.launch {
            try {
                if (was) { io { Sb.delete("post_likes", "post_id=eq.$id&user_id=eq.$uid") } }
                else { io { Sb.insert("post_likes", JSONObject().put("post_id", id).put("user_id", uid)) } }
            } catch (e: Exception) {
                mine.value = if (was) mine.value + id else mine.value - id
                // The undo moves the count the other way, so a failed like brings 4 back to 3.
                likes.value = likes.value + (id to ((likes.value[id] ?: 0) + (if (!was) -1 else 1)).coerceAtLeast(0))
                err.value = tr("تعذر التنفيذ")
            }
        }
    }
}
