/*
 * Lazy-list item content that shows one DayPill, whose label comes from tr applied to a fixed
 * Arabic word.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val TodayPillItem: @Composable LazyItemScope.() -> Unit = {
    DayPill(tr("اليوم"))
}
