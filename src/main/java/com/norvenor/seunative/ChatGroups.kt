/*
 * Builds a new chat group from a title and a set of chosen people. Typing in the search field
 * restarts a keyed effect that waits 250 ms, runs searchPeopleFor, and stores the hits in results.
 * The hits are then filtered against Sb.uid and the current selection before they are listed.
 * Tapping a hit appends it to selected, where it shows as a removable chip. Submitting sends the
 * cleaned title and selected ids to createGroup, passes the returned id and name to onCreated, and
 * puts any exception message in the error line.
 */
package com.norvenor.seunative

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

// ── New group (create + name) ────────────────────────────────────────────────

// Hairline border.
private val Hair = BorderStroke(0.5.dp, Color(0x14000000))

// JSONObject → Person (uses the Api helpers).
private fun JSONObject.toPerson(): Person = Person(
    id = str("id"),
    name = str("full_name"),
    avatarUrl = str("avatar_url"),
    username = str("username")
)

/**
 * onCreated receives the id returned by createGroup and the cleaned title, not the raw text typed.
 */
@Composable
fun NewGroupScreen(onCreated: (String, String) -> Unit, onBack: () -> Unit) {
    // The title is cut to its first 60 characters on every edit, so longer input never reaches
    // state.
    var title by remember { mutableStateOf("") }
    var query by remember { mutableStateOf("") }
    // results holds unfiltered search output, and selected holds the chosen people in tap order.
    // Both are MutableState objects so that the click lambdas can write through .value.
    val results = remember { mutableStateOf<List<Person>>(emptyList()) }
    val selected = remember { mutableStateOf<List<Person>>(emptyList()) }
    // isBusy is true only while a create request runs, and it feeds GroupLogic.canCreate to
    // disable the button.
    val isBusy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // Debounced search; don't show results until the query clears the minimum.
    LaunchedEffect(query) {
        // A null from searchQuery clears the list immediately, with no delay and no search call.
        val q = GroupLogic.searchQuery(query, Sb.uid)
        if (q == null) { results.value = emptyList(); return@LaunchedEffect }
        // Because the effect is keyed on query, each keystroke cancels this coroutine while it
        // waits. Typing "abc" quickly therefore searches only once, for the query that stays
        // unchanged for 250 ms.
        delay(250)
        // A failed search empties the list, so no results from an earlier query remain on screen.
        try { results.value = io { searchPeopleFor(q) } } catch (e: Exception) { results.value = emptyList() }
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // Header
        Row(
            Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "back") }
            Column {
                Text("مجموعة جديدة", fontWeight = FontWeight.Bold, fontSize = 17.sp)
                Text("أنت المشرف", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), fontSize = 12.sp)
            }
        }

        Column(Modifier.padding(horizontal = 12.dp)) {
            OutlinedTextField(
                value = title,
                onValueChange = { title = it.take(60) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = Orange, unfocusedBorderColor = Color(0xFFE0E5F0)),
                placeholder = { Text("اسم المجموعة") },
                singleLine = true
            )
            Spacer(Modifier.height(8.dp))

            // Chips for the selected members.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // Each chip removes its person by id when tapped, which makes that person eligible
                // to appear in the results again.
                for (p in selected.value) {
                    AssistChip(
                        onClick = { selected.value = selected.value.filter { it.id != p.id } },
                        label = { Text(p.name, maxLines = 1) },
                        trailingIcon = { Icon(Icons.Filled.Close, null) }
                    )
                }
            }

            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = Orange, unfocusedBorderColor = Color(0xFFE0E5F0)),
                placeholder = { Text("ابحث وأضف أعضاء") },
                singleLine = true
            )
        }

        // Results (filtered + tap to select).
        val visible = results.value.filter { r ->
            r.id != Sb.uid && selected.value.none { it.id == r.id }
        }
        // weight(1f) gives the list all height left over, which keeps the button column pinned
        // below it.
        LazyColumn(Modifier.weight(1f).padding(top = 6.dp)) {
            // Rows are keyed by person id. Tapping a row appends that person and clears the query,
            // which restarts the search effect.
            items(visible, key = { it.id }) { r ->
                Text(r.name, Modifier.clickable { selected.value = selected.value + r; query = "" })
            }
        }

        Column(Modifier.padding(12.dp)) {
            ErrorLine(error.value)
            // The button's enabled state comes from canCreate, but onClick still rejects a title
            // that is blank after trimming.
            PrimaryButton(
                "إنشاء المجموعة",
                GroupLogic.canCreate(title, selected.value.size, isBusy.value),
                onClick = {
                    if (title.trim().isEmpty()) { error.value = "اكتب اسم المجموعة"; return@PrimaryButton }
                    isBusy.value = true; error.value = ""
                    val name = GroupLogic.cleanTitle(title)
                    val ids = selected.value.map { it.id }
                    scope.launch {
                        // The name and ids were captured before launch, so edits made during the
                        // request do not change what is sent.
                        try {
                            val groupId = io { createGroup(name, ids) }
                            onCreated(groupId, name)
                        } catch (e: Exception) {
                            // An exception with no message leaves the error line empty.
                            error.value = e.message ?: ""
                        }
                        // Runs after both success and failure, so the button becomes usable again
                        // in either case.
                        isBusy.value = false
                    }
                }
            )
        }
    }
}
