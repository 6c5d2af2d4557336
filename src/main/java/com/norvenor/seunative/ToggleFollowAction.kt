/*
 * Toggles following userId optimistically. isFollowing and the followers count change before the
 * request, and both are rolled back if the follow or unfollow call throws.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class ToggleFollowAction(
    private val busy: MutableState<Boolean>,
    private val msg: MutableState<String?>,
    private val isFollowing: MutableState<Boolean>,
    private val followers: MutableIntState,
    private val myId: String,
    private val userId: String,
) {

    suspend fun run() {
        busy.value = true
        msg.value = ""
        val wasFollowing = isFollowing.value
        // Optimistic update; reverted below if the request fails.
        isFollowing.value = !wasFollowing
        // For example, 5 followers while already following drops to 4, and not following raises it
        // to 6. coerceAtLeast keeps a count of 0 from going to -1.
        followers.intValue = (followers.intValue + (if (wasFollowing) -1 else 1)).coerceAtLeast(0)
        try {
            if (wasFollowing) io(UnfollowAction(myId, userId)) else io(FollowAction(myId, userId))
        } catch (_: Exception) {
            isFollowing.value = wasFollowing
            // Applies the opposite delta, so the earlier 4 returns to 5.
            followers.intValue = (followers.intValue + (if (wasFollowing) 1 else -1)).coerceAtLeast(0)
            msg.value = tr("تعذر التنفيذ")
        }
        // Runs after both success and a caught failure, so busy is always cleared.
        busy.value = false
    }
}
