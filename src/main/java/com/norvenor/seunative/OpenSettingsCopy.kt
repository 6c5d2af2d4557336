/*
 * Pushes the Settings page onto the shared page stack, as OpenSettings does.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class OpenSettingsCopy(
    private val stack: SnapshotStateList<Page>,
) : () -> Unit {
    override fun invoke() {
        stack.add(Page.Settings)
    }
}
