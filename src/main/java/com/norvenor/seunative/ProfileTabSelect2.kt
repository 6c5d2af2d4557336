/*
 * Click handler that sets the shared tab state to 2.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState

internal class ProfileTabSelect2(private val tab: MutableIntState) : () -> Unit {
    override fun invoke() {
        tab.intValue = 2
    }
}
