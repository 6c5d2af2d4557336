/*
 * Lazy-list item content that passes a fixed Arabic message straight to Empty, without going
 * through tr.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val NoChatsItem: @Composable LazyItemScope.() -> Unit = {
    Empty("لا توجد محادثات بعد. ابدأ محادثة جديدة بزر +")
}
