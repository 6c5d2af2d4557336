/*
 * Renders a back button that pops the top page from the shared stack when clicked.
 */
package com.norvenor.seunative

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

// Back button shown only while a page is pushed above the tab root.
internal class BackButtonSlot(
    private val top: Page?,
    private val stack: SnapshotStateList<Page>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (top != null) {
            // The same back arrow as the shell's top bar.
            IconButton(onClick = remember { PopPageFromTopBar(stack) }) { Icon(Icons.Filled.ArrowBack, contentDescription = null) }
        }
    }
}
