/*
 * Renders the single-line outlined search box for filtering group members. It reads and writes
 * memberQ directly, so every keystroke updates the shared query that GroupInfoMemberRow clears
 * when search closes.
 */
package com.norvenor.seunative

import androidx.compose.ui.platform.testTag
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.GroupInfoSearchField(memberQ: MutableState<String>, gray: Color) {
    // The field is fully controlled: it shows only memberQ.value, so typed text appears only after
    // onValueChange stores it. The leading icon has a null description and is purely decorative.
    OutlinedTextField(
        value = memberQ.value,
        onValueChange = { memberQ.value = it },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 2.dp)
            .testTag("group_member_search"),
        singleLine = true,
        placeholder = MemberSearchPlaceholder,
        leadingIcon = { Icon(Icons.Outlined.Search, null, modifier = Modifier.size(20.dp), tint = gray) },
        shape = RoundedCornerShape(14.dp),
    )
}
