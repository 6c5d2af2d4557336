/*
 * Closes the menu by clearing its shared state, then runs the report callback.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

private class ReportMenuItem(
  private val onReport: () -> Unit,
  private val menu: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    menu.value = false
    onReport()
  }
}
