/*
 * Closes the menu by clearing its shared state, then runs the pin callback.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

private class PinMenuItem(
  private val onPin: () -> Unit,
  private val menu: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    menu.value = false
    onPin()
  }
}
