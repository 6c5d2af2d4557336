/*
 * Home list item that shows the stories row, then a composer card built from me's avatar_url and
 * full_name. Tapping the card sets composing to true. Choosing a kind first stores it in
 * composeKind and then sets composing, so the kind is already in place when composing turns true.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import org.json.JSONObject

/** Stories row followed by the card for starting a new post. */
internal class HomeScreenComposerItem(
  private val uid: String,
  private val me: JSONObject,
  private val preview: HomePreview?,
  private val composing: MutableState<Boolean>,
  private val composeKind: MutableState<String>
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    // When preview is null, StoriesRow receives null for stories.
    StoriesRow(uid, me, preview?.stories)
    val avatar: String = me.str("avatar_url")
    val name: String = me.str("full_name")
    // remember keeps one lambda instance across recompositions, so ComposerCard gets stable
    // callbacks that write to the same state objects.
    val onCompose: () -> Unit = remember { { composing.value = true } }
    val onComposeKind: (String) -> Unit = remember {
      { k: String ->
        composeKind.value = k
        composing.value = true
      }
    }
    ComposerCard(avatar, name, onCompose, onComposeKind)
    }
}
