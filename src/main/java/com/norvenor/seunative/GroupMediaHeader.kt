/*
 * Renders the clickable header row of a collapsible media section in a lazy list. Tapping anywhere
 * on it runs GroupMediaToggle, which flips the caller-owned mediaOpen state. The arrow
 * reads that same state, so it recomposes to match. The row also shows a count read from
 * mediaCount. Both states belong to the caller, which decides whether the section body is shown.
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
import androidx.compose.material.icons.outlined.PermMedia
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class GroupMediaHeader(
    private val mediaOpen: MutableState<Boolean>,
    private val gray: Color,
    private val mediaCount: MutableIntState
) {
    // Text here is the package's own Text from TrText.kt, not the material3 one.
    @Composable
    fun LazyItemScope.Content() {
        // clickable comes before padding, so the whole padded area responds to taps, not just the
        // content.
        Row(
            modifier = Modifier.fillMaxWidth()
                .clickable(
                    onClick = GroupMediaToggle(mediaOpen),
                )
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon's description runs the same label through tr for accessibility, while the
            // visible title is given to the package's Text.
            Icon(
                imageVector = Icons.Outlined.PermMedia,
                contentDescription = tr("الوسائط والروابط والمستندات"),
                modifier = Modifier.size(24.dp),
                tint = gray
            )
            Spacer(modifier = Modifier.width(16.dp))

            // weight(1f) takes all spare width, pushing the count and arrow to the row's far end.
            Text(
                text = "الوسائط والروابط والمستندات",
                color = Navy,
                fontSize = 15.5.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.weight(1f)
            )

            // Media count badge.
            Text(
                text = "${mediaCount.intValue}",

                color = gray,
                fontSize = 13.sp,
            )

            // Shows an up arrow when the section is open and a down arrow when it is closed.
            Icon(
                imageVector = if (mediaOpen.value) Icons.Outlined.KeyboardArrowUp else Icons.Outlined.KeyboardArrowDown,
                contentDescription = tr("الوسائط والروابط والمستندات"),
                modifier = Modifier.size(20.dp),
                tint = gray
            )
        }
    }
}
