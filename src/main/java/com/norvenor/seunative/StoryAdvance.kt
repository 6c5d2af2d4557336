package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import org.json.JSONObject

// Moves to the next story; after the last one closes the viewer and refreshes.
internal class StoryAdvance(private val stories: List<JSONObject>, private val onRefresh: () -> Unit, private val storyIndex: MutableState<Int>) : () -> Unit { override fun invoke() { if (storyIndex.value + 1 < stories.size) storyIndex.value = storyIndex.value + 1 else { storyIndex.value = -1; onRefresh() } } }
