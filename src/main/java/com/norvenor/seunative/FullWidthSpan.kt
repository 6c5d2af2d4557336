/*
 * Supplies a span lookup that makes every grid item it is applied to cover three columns.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Full-width span (3 columns). */
private object FullWidthSpan : (LazyGridItemSpanScope) -> GridItemSpan {
  /**
   * The scope and its line info are ignored, so the span is always 3.
   */
  override fun invoke(item: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(3)
}
