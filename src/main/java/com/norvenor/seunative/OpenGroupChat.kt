/*
 * Pushes a Page.Chat with the given id and t, an empty third value and true onto the stack.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class OpenGroupChat(
    private val stack: SnapshotStateList<Page>,
) : (String, String) -> Unit {
    override fun invoke(id: String, t: String) {
        stack.add(Page.Chat(id, t, "", true))
    }
}
