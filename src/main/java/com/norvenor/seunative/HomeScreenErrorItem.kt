/*
 * Lazy list item that shows the current error text.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class HomeScreenErrorItem(private val err: MutableState<String>) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    // Reading err.value during composition makes this row recompose whenever the message changes.
    ErrorLine(err.value)
    }
}
