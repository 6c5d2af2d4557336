/*
 * Text-change handler that writes each new value into the shared query state.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class ChatListQueryChange(private val q: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        q.value = it
    }
}
