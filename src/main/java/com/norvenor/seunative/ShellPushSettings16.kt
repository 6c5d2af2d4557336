/*
 * Pushes Page.Settings on top; each call adds another stack entry.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ShellPushSettings16(private val stack: SnapshotStateList<Page>) : () -> Unit {
    override fun invoke() {
        stack.add(Page.Settings)
    }
}
