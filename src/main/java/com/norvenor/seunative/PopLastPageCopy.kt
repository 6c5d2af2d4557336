/*
 * Pops the newest page off the stack, like PopLastPage; an empty stack makes removeAt throw.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PopLastPageCopy(
    private val stack: SnapshotStateList<Page>,
) : () -> Unit {
    override fun invoke() {
        stack.removeAt(stack.lastIndex)
    }
}
