/*
 * Builds a click callback that flips the given boolean state on every call.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal fun StarredToggleClick(starredOpen: MutableState<Boolean>): () -> Unit = { starredOpen.value = !starredOpen.value }
