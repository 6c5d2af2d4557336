/*
 * Gives every grid item a fixed span of three cells and ignores the scope it is passed.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object GridSpan : (LazyGridItemSpanScope) -> GridItemSpan { override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(3) }
