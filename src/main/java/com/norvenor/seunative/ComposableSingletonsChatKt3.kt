/*
 * Lazy-list item content that passes a fixed Arabic message straight to Empty, without going
 * through tr.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val ComposableSingletonsChatKt3: @Composable LazyItemScope.() -> Unit = {
    com.norvenor.seunative.Empty("لا توجد محادثات بعد. ابدأ محادثة جديدة بزر +")
}
