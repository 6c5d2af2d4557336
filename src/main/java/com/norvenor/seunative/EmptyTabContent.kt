/*
 * Shows the placeholder for a profile grid tab that has no items. The selected tab index is read
 * from a shared mutable int state, so the icon and text follow it on recomposition. The column
 * sits inside a lazy grid item.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.GridOn
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material.icons.outlined.Repeat
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Empty-state body for the currently-selected tab (posts / reels / reposts / saved items):
 *  a centred icon and message; the saved-items tab adds its private-content sub-line. */
@Composable
private fun LazyGridItemScope.EmptyTabContent(tabState: MutableIntState) {
  // Fills the item's width so the centred icon and text line up with the grid's centre.
  Column(
    modifier = Modifier.fillMaxWidth().padding(vertical = 36.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // Index 0, 1 and 2 each get their own icon and message. Any other value, such as 3, 7 or -1,
    // falls to the bookmark case; for example, 2 gives the Repeat icon.
    val (icon, message) = when (tabState.intValue) {
      0 -> Icons.Outlined.GridOn to tr("لا توجد منشورات بعد")
      1 -> Icons.Outlined.PlayCircle to tr("لا توجد ريلز بعد")
      2 -> Icons.Outlined.Repeat to tr("لا توجد إعادات نشر بعد")
      else -> Icons.Outlined.BookmarkBorder to tr("لا توجد عناصر محفوظة بعد")
    }
    // The message is also the icon's content description, so assistive tools read the same text
    // that is shown below.
    Icon(imageVector = icon, contentDescription = message, modifier = Modifier.size(44.dp), tint = Color(0xFFC3CAD9))
    Spacer(modifier = Modifier.height(8.dp))
    Text(text = message, color = Color(0xFF9AA3B5), fontSize = 14.sp, textAlign = TextAlign.Center)
    // Only exactly 3 adds the second line. Other values that fall into the bookmark case, such as
    // 5, show the saved icon and message without it.
    if (tabState.intValue == 3) {
      Text(text = tr("العناصر المحفوظة خاصة بك فقط"), modifier = Modifier.padding(top = 4.dp), color = Color(0xFFB4BCCB), fontSize = 12.5.sp, textAlign = TextAlign.Center)
    }
  }
}
