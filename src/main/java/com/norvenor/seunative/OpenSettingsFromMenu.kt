/*
 * Pushes the settings page on the shared stack, leaving existing entries below it intact.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

// Open settings from the overflow menu; same action as the header gear.
internal class OpenSettingsFromMenu(private val stack: SnapshotStateList<Page>) : () -> Unit {
    override fun invoke() { stack.add(Page.Settings) }
}
