/*
 * Pushes a UserProfile page built from the given string onto the page stack.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ShellPushUserProfile13(private val stack: SnapshotStateList<Page>) : (String) -> Unit {
    override fun invoke(userId: String) {
        stack.add(Page.UserProfile(userId))
    }
}
