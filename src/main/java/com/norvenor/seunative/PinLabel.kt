/*
 * Renders the pin menu label, choosing its tr-translated text from the pinned flag.
 */
package com.norvenor.seunative

import androidx.compose.runtime.Composable

private class PinLabel(
  private val pinned: Boolean,
) {
  @Composable
  operator fun invoke() {
    Text(
      text = tr(if (pinned) "إلغاء التثبيت من الملف" else "تثبيت في الملف"),
    )
  }
}
