/*
 * Lazy-list item content that only calls Loading, with no arguments.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val ChatLoadingItem: @Composable LazyItemScope.() -> Unit = {
    Loading()
}
