/*
 * Lazy-list item that always shows one fixed assistant row, with a hard-coded Arabic title and
 * greeting and the ai flag set, followed by a divider. Tapping the row runs the
 * onAssistant callback supplied by the caller.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ChatListAssistantItem(private val onAssistant: () -> Unit) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The empty third argument leaves the row's time text blank.
        MessageRow(ChatRowUi("مساعد Acme Study", "كيف أقدر أساعدك في دراستك اليوم؟", "", ai = true), onAssistant)
        MessagesDivider()
    }
}
