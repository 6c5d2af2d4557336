/*
 * Lazy-list item that always shows one fixed assistant row, with a hard-coded Arabic title and
 * greeting and the isAssistant flag set, followed by a divider. Tapping the row runs the
 * onAssistant callback supplied by the caller.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ChatListAssistantItem(private val onAssistant: () -> Unit) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(959791886, changed, -1, "com.norvenor.seunative.ChatList.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Chat.kt:79)")
            }
            // The empty third argument leaves the row's time text blank.
            MessageRow(ChatRowUi("مساعد Acme Study", "كيف أقدر أساعدك في دراستك اليوم؟", "", isAssistant = true), onAssistant, composer, 0, 0)
            MessagesDivider(composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
