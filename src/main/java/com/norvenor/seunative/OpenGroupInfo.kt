/*
 * Pushes a GroupInfo page keyed by the id of top, which must be a Page.Chat or the cast throws.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class OpenGroupInfo(
    private val stack: SnapshotStateList<Page>,
    private val top: Page,
) : () -> Unit {
    override fun invoke() {
        stack.add(Page.GroupInfo((top as Page.Chat).id))
    }
}
