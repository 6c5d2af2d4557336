/*
 * Removes the top page; the stack must be non-empty, or removeAt throws.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ShellPopTop14(private val stack: SnapshotStateList<Page>) : () -> Unit {
    override fun invoke() {
        stack.removeAt(stack.lastIndex)
    }
}
