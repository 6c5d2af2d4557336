/*
 * Lazy-list item content that shows the current error text from a shared mutable state through
 * ErrorLine. Reading err.value during composition ties the item to that state, so a new message
 * recomposes it.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ChatListErrorItem(private val err: MutableState<String>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ErrorLine(err.value)
    }
}
