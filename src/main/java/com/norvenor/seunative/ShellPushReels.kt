/*
 * Pushes Page.Reels on top of the stack; each call adds another entry.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ShellPushReels(private val stack: SnapshotStateList<Page>) : () -> Unit {
    override fun invoke() {
        stack.add(Page.Reels)
    }
}
