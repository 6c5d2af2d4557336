/*
 * Builds a new chat group from a title and a set of chosen people. Typing in the search field
 * restarts a keyed effect that waits 250 ms, runs SearchPeople, and stores the hits in results.
 * The hits are then filtered against Sb.uid and the current selection before they are listed.
 * Tapping a hit appends it to selected, where it shows as a removable chip. Submitting sends the
 * cleaned title and selected ids to createGroup, passes the returned id and name to onCreated, and
 * puts any exception message in the error line. Also the group info's media list, drawn with
 * MediaTile: one rounded tile per chat attachment.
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
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.material.icons.outlined.InsertDriveFile
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.runtime.MutableState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

// ── New group (create + name) ────────────────────────────────────────────────

// Hairline border.
private val Hair = BorderStroke(0.5.dp, Color(0x14000000))

/** A person as the group screens show them: id, name, avatar URL and username. */
data class Person(val id: String, val name: String, val avatarUrl: String, val username: String)

// JSONObject → Person (uses the Api helpers).
internal fun JSONObject.toPerson(): Person = Person(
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
        try { results.value = io(SearchPeople(q)) } catch (e: Exception) { results.value = emptyList() }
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
            IconButton(onClick = onBack, content = NewGroupBackIcon)
            Column {
                Text("مجموعة جديدة", fontWeight = FontWeight.Bold, fontSize = 17.sp)
                Text("أنت المشرف", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), fontSize = 12.sp)
            }
        }

        Column(Modifier.padding(horizontal = 12.dp)) {
            OutlinedTextField(
                value = title,
                onValueChange = { title = it.take(60) },
                modifier = Modifier.fillMaxWidth().testTag("group_name"),
                shape = RoundedCornerShape(14.dp),
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = Orange, unfocusedBorderColor = Color(0xFFE0E5F0)),
                placeholder = NewGroupNamePlaceholder,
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
                        trailingIcon = MemberChipRemoveIcon
                    )
                }
            }

            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().testTag("group_people"),
                shape = RoundedCornerShape(14.dp),
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = Orange, unfocusedBorderColor = Color(0xFFE0E5F0)),
                placeholder = NewGroupSearchPlaceholder,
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
                            val groupId = io { Sb.createGroup(name, ids) }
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

// Shows a picture, a video or a file of a chat message as a small tile.
// A bundled fixture image is used when present; otherwise an image's URL is loaded in the background.
@Composable
private fun MediaTile(item: List<String>) {
    // The item is read positionally (index 1 kind, 2 path, 3 name); a missing index becomes an
    // empty string.
    val kind = item.getOrElse(1) { "" }
    val path = item.getOrElse(2) { "" }
    val name = item.getOrElse(3) { "" }
    // Fixtures are keyed with a "chat-media/" prefix, so path "a.png" looks up "chat-media/a.png".
    val fx: ImageBitmap? = LocalFixtureImages.current["chat-media/$path"]
    // Keying on path resets url to blank when the item changes, so the previous item's image is
    // not shown.
    var url by remember(path) { mutableStateOf("") }
    LaunchedEffect(path) {
        // Returning early leaves url blank, so only image items with no fixture and a non-blank
        // path are fetched.
        if (fx != null || kind != "image" || path.isBlank()) return@LaunchedEffect
        try {
            // If loading throws, url stays blank and the tile keeps showing the file icon.
            url = io(ChatMediaUrl(path))
        } catch (e: Exception) {
        }
    }
    Box(Modifier.size(76.dp).clip(RoundedCornerShape(12.dp)).background(Color(0xFFF3F5F9)), contentAlignment = Alignment.Center) {
        // Until its URL arrives, an image item falls through to the file icon branch.
        when {
            fx != null -> Image(fx, name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            kind == "image" && url.isNotBlank() -> AsyncImage(url, name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            kind == "video" -> Icon(Icons.Outlined.PlayCircle, tr("فيديو"), Modifier.size(28.dp), tint = Color(0xFF6B7385))
            else -> Icon(Icons.Outlined.InsertDriveFile, tr("ملف"), Modifier.size(26.dp), tint = Color(0xFF6B7385))
        }
    }
}

/** The group's recent media as a wrapping grid of tiles; a line says so when there is none. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun groupInfoMediaList(gray: Color, media: MutableState<List<List<String>>>) {
    if (media.value.isEmpty()) Text("لا توجد وسائط", Modifier.padding(horizontal = 16.dp, vertical = 6.dp), color = gray, fontSize = 13.sp)
    else FlowRow(Modifier.padding(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        media.value.forEach { MediaTile(it) }
    }
}
