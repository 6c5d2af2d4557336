/*
 * Lazy-list item content that shows one DayPill, whose label comes from tr applied to a fixed
 * Arabic word.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val ComposableSingletonsChatKt6: @Composable LazyItemScope.() -> Unit = {
    com.norvenor.seunative.DayPill(com.norvenor.seunative.tr("اليوم"))
}
