/*
 * Adds the notifications page on top of the stack, and each call pushes another entry even if it
 * is already shown.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

// Open notifications from the overflow menu; same action as the header bell.
internal class OpenNotificationsFromMenu(private val stack: SnapshotStateList<Page>) : () -> Unit {
    override fun invoke() { stack.add(Page.Notifications) }
}
