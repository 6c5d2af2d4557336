/*
 * Turns a publish tap into an asynchronous post submission. invoke reads the composer text at
 * click time, drops blank input or taps made while composeBusyState is true, then launches
 * PublishPost in the supplied scope. Every composer, feed and per-post state holder is passed
 * through unchanged, so PublishPost can update them.
 */
package com.norvenor.seunative

import kotlinx.coroutines.launch
import org.json.JSONObject

class PublishClick(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val textState: androidx.compose.runtime.MutableState<String>,
    private val composeBusyState: androidx.compose.runtime.MutableState<Boolean>,
    private val uid: String,
    private val composeMediaState: androidx.compose.runtime.MutableState<android.net.Uri?>,
    private val ctx: android.content.Context,
    private val composeMimeState: androidx.compose.runtime.MutableState<String>,
    private val composeKindState: androidx.compose.runtime.MutableState<String>,
    private val composingState: androidx.compose.runtime.MutableState<Boolean>,
    private val videosOnlyState: androidx.compose.runtime.MutableState<Boolean>,
    private val postsState: androidx.compose.runtime.MutableState<List<JSONObject>>,
    private val loadingState: androidx.compose.runtime.MutableState<Boolean>,
    private val authorsState: androidx.compose.runtime.MutableState<Map<String, JSONObject?>>,
    private val likesState: androidx.compose.runtime.MutableState<Map<String, Int>>,
    private val mineState: androidx.compose.runtime.MutableState<Set<String>>,
    private val savedState: androidx.compose.runtime.MutableState<Set<String>>,
    private val repostedState: androidx.compose.runtime.MutableState<Set<String>>,
    private val commentsState: androidx.compose.runtime.MutableState<Map<String, Int>>,
    private val errState: androidx.compose.runtime.MutableState<String>
) : () -> Unit {
    /**
     * invoke returns right after launching, before the post is published.
     */
    override fun invoke() {
                        // Always use the LIVE composer text, never a stale snapshot:
                        val text = textState.value.trim()
                        // Blank input such as "   " trims to "" and is dropped. This class only
                        // reads the busy flag and never sets it, so any guard against repeated
                        // taps depends on PublishPost raising it.
                        if (text.isEmpty() || composeBusyState.value) return ; scope.launch {
                            // The trimmed text is sent, not the raw field, and the argument order
                            // must match PublishPost's parameters.
                            PublishPost(uid, text, composeBusyState, composeMediaState, ctx, composeMimeState, textState, composeKindState, composingState, videosOnlyState, postsState, loadingState, authorsState, likesState, mineState, savedState, repostedState, commentsState, errState)()
                        }
    }
}
