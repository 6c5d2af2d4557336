/*
 * Copies each edit of the compose text into the shared text state.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class ComposeTextChanged(
    private val text: MutableState<String>,
) {
    operator fun invoke(it: String) {
        text.value = it
    }
}
