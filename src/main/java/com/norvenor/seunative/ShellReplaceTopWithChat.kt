/*
 * Replaces the top page with a Chat page built from id and t; needs a non-empty stack.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ShellReplaceTopWithChat(private val stack: SnapshotStateList<Page>) : (String, String) -> Unit {
    override fun invoke(id: String, t: String) {
        stack.removeAt(stack.lastIndex); stack.add(Page.Chat(id, t, "", true))
    }
}
