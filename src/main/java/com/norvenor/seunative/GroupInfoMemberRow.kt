/*
 * Draws the header row above a group's member list: a bold gray member count on the left and a
 * search button on the right. The button flips memberSearchOpen and, on closing, empties memberQ,
 * so the query that GroupInfoSearchField writes never stays set once the field is hidden. The
 * count reads members.value.size, so the row recomposes whenever the list state is replaced.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.GroupInfoMemberRow(
    gray: Color,
    members: MutableState<List<GroupMember>>,
    memberSearchOpen: MutableState<Boolean>,
    memberQ: MutableState<String>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 10.dp, end = 8.dp, bottom = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the count all the width left after the fixed 32dp button, which pushes
        // the button to the row's end.
        Text(
            "${members.value.size} ${tr("أعضاء")}",
            color = gray,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f),
        )
        IconButton(
            onClick = {
                // Toggle the member search field; clear the query when it closes
                memberSearchOpen.value = !memberSearchOpen.value
                if (!memberSearchOpen.value) memberQ.value = ""
            },
            modifier = Modifier.size(32.dp),
        ) {
            // An 18dp glyph sits inside the 32dp button, and the tr label serves as its content
            // description.
            Icon(
                Icons.Outlined.Search,
                tr("بحث"),
                tint = gray,
                modifier = Modifier.size(18.dp),
            )
        }
    }
}
