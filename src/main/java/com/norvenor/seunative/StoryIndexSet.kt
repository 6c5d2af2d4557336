/*
 * Jumps straight to story i by writing i into the shared index.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class StoryIndexSet(private val i: Int, private val storyIndex: MutableState<Int>) : () -> Unit { override fun invoke() { storyIndex.value = i } }
