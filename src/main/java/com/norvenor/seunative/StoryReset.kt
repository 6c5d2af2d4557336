/*
 * Sets the story index to -1, the value StoryAdvance uses after the last story, then calls
 * onRefresh.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class StoryReset(private val onRefresh: () -> Unit, private val storyIndex: MutableState<Int>) : () -> Unit { override fun invoke() { storyIndex.value = -1; onRefresh() } }
