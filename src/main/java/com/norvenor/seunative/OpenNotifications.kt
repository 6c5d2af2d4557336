/*
 * Pushes the Notifications page onto the shared page stack.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class OpenNotifications(
    private val stack: SnapshotStateList<Page>,
) : () -> Unit {
    override fun invoke() {
        stack.add(Page.Notifications)
    }
}
