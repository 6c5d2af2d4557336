/*
 * Empties the page stack, removing every page including the bottom one.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ShellClearStack(private val stack: SnapshotStateList<Page>) : () -> Unit {
    override fun invoke() {
        stack.clear()
    }
}
