/*
 * Lazy-list item content that shows the current error text from a shared mutable state through
 * ErrorLine. Reading err.value during composition ties the item to that state, so a new message
 * recomposes it.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ChatListErrorItem(private val err: MutableState<String>) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // When the change bits report nothing new and the composer allows skipping, the earlier
        // output is kept and the body is not run.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(31230487, changed, -1, "com.norvenor.seunative.ChatList.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Chat.kt:78)")
            }
            ErrorLine(err.value, composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
