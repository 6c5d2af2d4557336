/*
 * Copies each buffering flag it receives into a Boolean state, replacing the previous value.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class ReelsBufferingListener(private val buffering: MutableState<Boolean>) : (Boolean) -> Unit {
    override operator fun invoke(isBuffering: Boolean) { buffering.value = isBuffering }
}
