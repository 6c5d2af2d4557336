/*
 * Turns a refresh tap into a feed reload. invoke first closes any open post, then launches
 * homeScreenLoad in the given scope with the filter, feed and per-post state holders.
 */
package com.norvenor.seunative

import kotlinx.coroutines.launch
import org.json.JSONObject

class RefreshClick(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val openPostState: androidx.compose.runtime.MutableState<JSONObject?>,
    private val videosOnlyState: androidx.compose.runtime.MutableState<Boolean>,
    private val postsState: androidx.compose.runtime.MutableState<List<JSONObject>>,
    private val loadingState: androidx.compose.runtime.MutableState<Boolean>,
    private val authorsState: androidx.compose.runtime.MutableState<Map<String, JSONObject?>>,
    private val likesState: androidx.compose.runtime.MutableState<Map<String, Int>>,
    private val uid: String,
    private val mineState: androidx.compose.runtime.MutableState<Set<String>>,
    private val savedState: androidx.compose.runtime.MutableState<Set<String>>,
    private val repostedState: androidx.compose.runtime.MutableState<Set<String>>,
    private val commentsState: androidx.compose.runtime.MutableState<Map<String, Int>>,
    private val errState: androidx.compose.runtime.MutableState<String>
) : () -> Unit {
    override fun invoke() {
                        // This is set synchronously on the calling thread, so the open post is
                        // cleared before the reload starts.
                        openPostState.value = null
                        // The videosOnlyState holder itself is passed, not its value. Nothing here
                        // blocks a second tap, so each tap launches another load.
                        scope.launch { homeScreenLoad(videosOnlyState, postsState, loadingState, authorsState, likesState, uid, mineState, savedState, repostedState, commentsState, errState) }
    }
}
