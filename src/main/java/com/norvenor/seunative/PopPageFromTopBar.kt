/*
 * Removes the last entry, so the stack must be non-empty: on an empty list lastIndex is -1 and
 * removeAt throws.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

// Top-bar back button: drop the top page to return to the screen below.
internal class PopPageFromTopBar(private val stack: SnapshotStateList<Page>) : () -> Unit {
    override fun invoke() { stack.removeAt(stack.lastIndex) }
}
