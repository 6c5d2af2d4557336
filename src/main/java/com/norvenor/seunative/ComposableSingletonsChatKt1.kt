/*
 * Lazy-list item content that only calls Loading, with no arguments.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val ComposableSingletonsChatKt1: @Composable LazyItemScope.() -> Unit = {
    com.norvenor.seunative.Loading()
}
