/*
 * Pops the newest page off the shared page stack; the stack must be non-empty, or removeAt(-1)
 * throws.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PopLastPage(
    private val stack: SnapshotStateList<Page>,
) : () -> Unit {
    override fun invoke() {
        stack.removeAt(stack.lastIndex)
    }
}
