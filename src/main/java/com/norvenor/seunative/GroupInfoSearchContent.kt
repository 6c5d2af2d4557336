/*
 * Renders a search block inside a lazy list item: a text field bound to searchText, at most one
 * status line, then one entry per result row. The states searchFailed, searchResults and people
 * are only read here, so changing any of them recomposes the block.
 */
package com.norvenor.seunative

import androidx.compose.ui.platform.testTag
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.GroupInfoSearchContent(danger: Color, gray: Color, searchText: MutableState<String>, searchFailed: MutableState<Boolean>, searchResults: MutableState<List<List<String>>>, people: MutableState<Map<String, Person>>) {
    Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // remember keeps the same change handler across recompositions instead of building a new
        // one each time.
        OutlinedTextField(value = searchText.value, onValueChange = remember { SearchTextChangeHandler(searchText) }, modifier = Modifier.fillMaxWidth().testTag("group_msg_search"), placeholder = MessageSearchPlaceholder, leadingIcon = SearchFieldLeadingIcon(gray), singleLine = true, shape = RoundedCornerShape(14.dp))
        // The failure line takes precedence; the no-results line shows only when the cleaned query
        // has at least 2 characters and the result list is empty.
        if (searchFailed.value) Text("تعذر البحث", modifier = Modifier.padding(top = 6.dp), color = danger, fontSize = 13.sp)
        else if (GroupLogic.cleanSearch(searchText.value).length >= 2 && searchResults.value.isEmpty()) Text("لا نتائج", modifier = Modifier.padding(top = 6.dp), color = gray, fontSize = 13.sp)
        // Each row needs at least four entries: index 1 keys into people (an unknown key gives a
        // blank name), index 2 is shown in up to two lines, and index 3 goes to chatTime. Rows
        // render even when searchFailed is true.
        searchResults.value.forEach { row -> Column(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { Text(people.value[row[1]]?.name ?: "", color = Navy, fontSize = 13.5.sp, fontWeight = FontWeight.Medium); Text(row[2], color = gray, fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 2); Text(chatTime(row[3]), color = gray, fontSize = 11.5.sp) } }
    }
}
