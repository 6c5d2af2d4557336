/*
 * Clears the page stack before updating the tab index, so readers of both states see the new tab
 * with no pushed page over it.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList

// Switch bottom tab and clear any pushed pages so the chosen tab lands on its root.
internal class SelectTabClearingStack(
    private val stack: SnapshotStateList<Page>,
    private val tabState: MutableIntState,
) : (Int) -> Unit {
    override fun invoke(index: Int) { stack.clear(); tabState.intValue = index }
}
