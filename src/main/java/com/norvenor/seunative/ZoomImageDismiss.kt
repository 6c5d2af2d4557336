/*
 * Hides the zoomed image by setting its shared state to false.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

private class ZoomImageDismiss(
  private val zoomImage: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    zoomImage.value = false
  }
}
