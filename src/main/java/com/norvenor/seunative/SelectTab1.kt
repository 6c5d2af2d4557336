/*
 * Sets the shared tab state to 1 when invoked.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState

internal class SelectTab1(
    private val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        tab.intValue = 1
    }
}
