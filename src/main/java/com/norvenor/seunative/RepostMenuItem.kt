/*
 * Closes the menu by clearing its shared state, then runs the repost callback.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

private class RepostMenuItem(
  private val onRepost: () -> Unit,
  private val menu: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    menu.value = false
    onRepost()
  }
}
