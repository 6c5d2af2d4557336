/*
 * Shows the comments sheet for post pid inside a column scope; opening a profile pushes a
 * UserProfile page, and dismissing bumps reelsTick.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ShellCommentsSheet(private val pid: String, private val stack: SnapshotStateList<Page>, private val reelsTick: MutableIntState) {
    @Composable
    operator fun invoke(sheetScope: ColumnScope) {
        CommentsSheet(
            postId = pid,
            onOpenAuthor = remember<(String) -> Unit> { { stack.add(Page.UserProfile(it)) } },
            // bumping the tick makes the reels list reload
            onChanged = remember<() -> Unit> { { reelsTick.intValue = reelsTick.intValue + 1 } }
        )
    }
}
