/*
 * Pushes the Settings page onto the shared page stack when invoked.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class OpenSettings(
    private val stack: SnapshotStateList<Page>,
) : () -> Unit {
    override fun invoke() {
        stack.add(Page.Settings)
    }
}
