/*
 * Draws one comment chosen by index, passing CommentRow the author's profile, the body, the
 * created_at text and a click handler for the author.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/** One comment row; the author's profile is looked up in [who] by the comment's author id. */
class CommentItemContent(
  private val items: List<JSONObject>,
  private val who: MutableState<Map<String, JSONObject>>,
  private val onOpenAuthor: (String) -> Unit
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, i: Int) {
    val c: JSONObject = items[i]
    // Reading who.value here makes the row recompose when the profile map changes, and an author
    // missing from the map gives null; the click lambda reads author again at click time.
    CommentRow(who.value[c.str("author")], c.str("body"),
        c.str("created_at"), { onOpenAuthor.invoke(c.str("author")) })
  }
}
