/*
 * Packages the close-and-reload step as a no-argument function object that updates the same
 * view-group and stories state as the next-story action.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Closes the story viewer and reloads the stories. */
internal class StoriesCloseAndReload(
    private val scope: CoroutineScope,
    private val viewGroup: MutableState<Pair<String, List<JSONObject>>?>,
    private val stories: MutableState<List<JSONObject>>,
    private val authors: MutableState<Map<String, JSONObject>>,
    private val uid: String,
    private val seen: MutableState<Set<String>>,
    private val err: MutableState<String?>,
) : () -> Unit {
    /**
     * The group is cleared at once, before the coroutine starts, so the viewer closes without
     * waiting for loadStories.
     */
    override fun invoke() { setViewGroup(viewGroup, null); scope.launch { loadStories(stories, authors, uid, seen, err) } }
}
