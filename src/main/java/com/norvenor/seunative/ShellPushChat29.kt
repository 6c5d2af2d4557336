/*
 * Pushes a Chat page built from id, t and a onto the page stack.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ShellPushChat29(private val stack: SnapshotStateList<Page>) : (String, String, String) -> Unit {
    override fun invoke(id: String, t: String, a: String) {
        stack.add(Page.Chat(id, t, a))
    }
}
