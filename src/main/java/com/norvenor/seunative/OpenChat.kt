/*
 * Pushes a Page.Chat built from the three given strings, in their order, onto the page stack.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class OpenChat(
    private val stack: SnapshotStateList<Page>,
) : (String, String, String) -> Unit {
    override fun invoke(id: String, t: String, a: String) {
        stack.add(Page.Chat(id, t, a))
    }
}
