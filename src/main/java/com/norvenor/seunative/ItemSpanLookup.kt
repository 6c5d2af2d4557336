/*
 * Turns a span function on items into the index-based span callback that a lazy grid uses, reading
 * from one fixed list.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Index → grid span, derived from the item at that index. */
private class ItemSpanLookup(
  private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
  private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
  /**
   * The grid's scope is passed through unchanged, so the item function can use the line's width.
   */
  override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
    span(scope, items[index])
}
