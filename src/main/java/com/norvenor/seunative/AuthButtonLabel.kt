/*
 * Produces the inner content of a button as a Compose lambda that takes a RowScope, a Composer and
 * a change mask. The shared busy state selects one of two replaceable groups, so recomposition
 * switches between the spinner and the text whenever busy changes. Trace start and end calls wrap
 * the work only while tracing is active.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Button content: a spinner while busy, otherwise the login label
internal class AuthButtonLabel(private val busy: MutableState<Boolean>) : Function3<RowScope, Composer, Int, Unit> {
  /**
   * When the change-mask test passes and the composer reports skipping, the earlier output is kept
   * and this body does not run.
   */
  override fun invoke(thisButton: RowScope, composer: Composer, i: Int) { if ((i and 81 == 16) && composer.skipping) {
        composer.skipToGroupEnd()
      } else {
        // The start and end trace calls are guarded by the same check, so they always come in
        // pairs.
        if (isTraceInProgress()) {
          traceEventStart(
              1333095199,
              i,
              -1,
              "com.norvenor.seunative.AuthScreen.<anonymous>.<anonymous> (Auth.kt:307)"
          )
        }
        if (busy.value) {
          // Each branch has its own group key, so the runtime can tell the spinner and the label
          // apart when busy flips.
          composer.startReplaceableGroup(178743783)
          CircularProgressIndicator(
              modifier = Modifier.size(22.dp),
              color = Color.White,
              strokeWidth = 2.4f.dp
          )
          composer.endReplaceableGroup()
        } else {
          composer.startReplaceableGroup(178865551)
          Text(
              tr("تسجيل الدخول"),
              fontSize = 17.sp,
              fontWeight = FontWeight.Bold,
              color = Color.White
          )
          composer.endReplaceableGroup()
        }
        if (isTraceInProgress()) {
          traceEventEnd()
        }
      } }
}
