/*
 * Draws a clickable header row for starred messages. A tap flips starredOpen through the
 * remembered toggle from StarredToggleClick. The row shows an icon, a label, the count of starred
 * rows and an arrow for the open or closed state, so it recomposes when either state changes.
 */
package com.norvenor.seunative

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.GroupInfoStarredHeader(starredOpen: MutableState<Boolean>, gray: Color, starred: MutableState<List<List<String>>>) {
    // clickable comes before padding, so the padded area also reacts to taps. remember keeps one
    // toggle callback across recompositions.
    Row(Modifier.fillMaxWidth().clickable(onClick = remember { StarredToggleClick(starredOpen) }).padding(horizontal = 16.dp, vertical = 12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // The star is gray when there are no starred rows and gold otherwise.
        Icon(Icons.Outlined.Star, tr("الرسائل المميزة بنجمة"), modifier = Modifier.size(24.dp), tint = if (starred.value.isEmpty()) gray else Gold)
        Spacer(Modifier.width(16.dp))
        // weight(1f) gives the label all the width that is left, which pushes the count and the
        // arrow to the end of the row.
        Text("الرسائل المميزة بنجمة", modifier = Modifier.weight(1f), color = Navy, fontSize = 15.5.sp, fontWeight = FontWeight.Medium)
        // Shows the number of starred rows, for example "0" for an empty list.
        Text(starred.value.size.toString(), color = gray, fontSize = 13.sp)
        // The arrow points up while starredOpen is true and down while it is false.
        Icon(if (starredOpen.value) Icons.Outlined.KeyboardArrowUp else Icons.Outlined.KeyboardArrowDown, tr("الرسائل المميزة بنجمة"), modifier = Modifier.size(20.dp), tint = gray)
    }
}
