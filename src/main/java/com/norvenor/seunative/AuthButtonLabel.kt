/*
 * The inner content of the sign-in button, as a composable taking the button's RowScope: a small
 * white spinner while the shared busy state is true, otherwise the bold white "تسجيل الدخول" label.
 * Compose recomposes it whenever busy changes.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Button content: a spinner while busy, otherwise the login label
internal class AuthButtonLabel(private val busy: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(thisButton: RowScope) {
    if (busy.value) {
      CircularProgressIndicator(
          modifier = Modifier.size(22.dp),
          color = Color.White,
          strokeWidth = 2.4f.dp
      )
    } else {
      // The package's Text passes the label through tr().
      Text(
          "تسجيل الدخول",
          fontSize = 17.sp,
          fontWeight = FontWeight.Bold,
          color = Color.White
      )
    }
  }
}
