/*
 * Shows a post's comments and lets the user add one. The sheet keeps the comment list, an author
 * map, the draft text and an error message as remembered state. It fills them once per postId
 * through loadComments, unless preview data is supplied. When send is tapped, it passes the same
 * state holders to postComment, so both helpers update the screen by writing into them.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable
fun CommentsSheet(
    postId: String,
    onOpenAuthor: (String) -> Unit = {},
    previewList: List<JSONObject>? = null,
    previewWho: Map<String, JSONObject>? = null,
    onChanged: () -> Unit
) {
    // Because of remember, the preview arguments are read only on first composition, and later
    // changes to previewList or previewWho are ignored.
    val list  = remember { mutableStateOf(previewList ?: emptyList<JSONObject>()) }
    val who = remember { mutableStateOf(previewWho ?: emptyMap<String, JSONObject>()) }
    val text  = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    LaunchedEffect(postId) {
        // Preview data is shown as is; otherwise the comments are loaded
        if (previewList == null) loadComments(postId, list, who, error)
    }

    Column(
        Modifier.padding(horizontal = 16.dp, vertical = 10.dp).heightIn(min = 220.dp)
    ) {
        Text("التعليقات", Modifier.fillMaxWidth(), fontSize = 18.sp,
            fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
        Spacer(Modifier.height(4.dp))
        // Comment list with a capped height; the input row stays below it
        LazyColumn(Modifier.heightIn(max = 340.dp)) {
            // Keying rows by the comment's id keeps each row bound to its comment when the list is
            // reloaded or grows.
            items(list.value, key = { it.optString("id") }) { c ->
                CommentItem(c, who.value, onOpenAuthor) }
            if (list.value.isEmpty()) item { }
        }
        // The error text shown here is the one loadComments and postComment write into.
        ErrorLine(error.value)
        CommentInputRow(text.value, { text.value = it }) {
            val t = text.value.trim()
            // Whitespace-only drafts are ignored, and a draft like "  hi " is sent as "hi".
            if (t.isEmpty()) return@CommentInputRow
            // Posting runs in the composition-bound scope, so leaving the sheet cancels an
            // unfinished post.
            scope.launch { postComment(postId, t, text, list, who, error) }
        }
        Spacer(Modifier.height(20.dp))
    }
}
