/*
 * Empties the whole page stack, then sets the shared tab state to 2.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ClearAndSelectTab2(
    private val stack: SnapshotStateList<Page>,
    private val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        stack.clear()
        tab.intValue = 2
    }
}
