/*
 * Sets the shared tab state to 2 when invoked.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState

internal class SelectTab2(
    private val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        tab.intValue = 2
    }
}
