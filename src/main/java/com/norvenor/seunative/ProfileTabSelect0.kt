/*
 * Click handler that sets the shared tab state to 0.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState

internal class ProfileTabSelect0(private val tab: MutableIntState) : () -> Unit {
    override fun invoke() {
        tab.intValue = 0
    }
}
