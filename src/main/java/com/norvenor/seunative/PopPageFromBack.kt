/*
 * Drops the top page; calling with an empty stack makes lastIndex -1 and removeAt throws.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

// Pop the navigation stack to return to the previous screen on back.
internal class PopPageFromBack(private val stack: SnapshotStateList<Page>) : () -> Unit {
    override fun invoke() { stack.removeAt(stack.lastIndex) }
}
