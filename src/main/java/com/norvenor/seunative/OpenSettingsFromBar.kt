/*
 * Appends the settings page to the shared stack, so repeated taps push duplicate entries.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

// Open the settings page from a header icon.
internal class OpenSettingsFromBar(private val stack: SnapshotStateList<Page>) : () -> Unit {
    override fun invoke() { stack.add(Page.Settings) }
}
