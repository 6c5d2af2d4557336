/*
 * Pushes a Page.UserProfile for the given string onto the shared page stack.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class OpenUserProfile(
    private val stack: SnapshotStateList<Page>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        stack.add(Page.UserProfile(it))
    }
}
