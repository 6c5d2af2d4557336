/*
 * Writes the index as given into the shared int state, which recomposes readers of the tab.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState

// Switch the active bottom tab.
internal class SelectTab(private val tabState: MutableIntState) : (Int) -> Unit {
    override fun invoke(index: Int) { tabState.intValue = index }
}
