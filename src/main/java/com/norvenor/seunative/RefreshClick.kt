/*
 * Turns a refresh tap into a feed reload. invoke first closes any open post, then launches
 * homeScreenLoad in the given scope with the filter, feed and per-post state holders.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class RefreshClick(
    private val scope: CoroutineScope,
    private val openPostState: MutableState<JSONObject?>,
    private val videosOnlyState: MutableState<Boolean>,
    private val postsState: MutableState<List<JSONObject>>,
    private val loadingState: MutableState<Boolean>,
    private val authorsState: MutableState<Map<String, JSONObject?>>,
    private val likesState: MutableState<Map<String, Int>>,
    private val uid: String,
    private val mineState: MutableState<Set<String>>,
    private val savedState: MutableState<Set<String>>,
    private val repostedState: MutableState<Set<String>>,
    private val commentsState: MutableState<Map<String, Int>>,
    private val errState: MutableState<String>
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
