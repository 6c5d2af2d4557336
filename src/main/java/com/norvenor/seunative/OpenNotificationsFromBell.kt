/*
 * Pushing onto the shared page stack shows notifications above whatever page was on top.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

// Open the full notifications page from the header bell.
internal class OpenNotificationsFromBell(private val stack: SnapshotStateList<Page>) : () -> Unit {
    override fun invoke() { stack.add(Page.Notifications) }
}
