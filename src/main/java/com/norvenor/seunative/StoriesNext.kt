/*
 * Implements the viewer's advance action as a no-argument function object. It either moves the
 * shared view index to the next item or clears the open group and launches a stories reload in the
 * given scope.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Advances to the next story of the group, or closes the viewer and reloads the stories after the last one. */
internal class StoriesNext(
    private val items: List<JSONObject>,
    private val scope: CoroutineScope,
    private val viewIndex: MutableIntState,
    private val viewGroup: MutableState<Pair<String, List<JSONObject>>?>,
    private val stories: MutableState<List<JSONObject>>,
    private val authors: MutableState<Map<String, JSONObject>>,
    private val uid: String,
    private val seen: MutableState<Set<String>>,
    private val err: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // A next story exists only while index plus one is below items.size. With 3 items, index 1
        // moves to 2, while index 2 closes the viewer.
        if (readViewIndex(viewIndex) + 1 < items.size) writeViewIndex(viewIndex, readViewIndex(viewIndex) + 1)
        else { setViewGroup(viewGroup, null); scope.launch { loadStories(stories, authors, uid, seen, err) } }
    }
}
