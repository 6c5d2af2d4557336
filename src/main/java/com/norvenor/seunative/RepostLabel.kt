/*
 * Renders the repost menu label; both its tr-translated text and its color flip on the reposted
 * flag.
 */
package com.norvenor.seunative

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class RepostLabel(
  private val reposted: Boolean,
) {
  @Composable
  operator fun invoke() {
    Text(
      text = tr(if (reposted) "إلغاء إعادة النشر" else "إعادة نشر"),
      color = if (reposted) Color(0xFF1F8F4D) else Color(0xFF1F2430),
    )
  }
}
