/*
 * Pushes the admin page only; the class itself checks no role and relies entirely on its caller.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

// Open admin from the overflow menu; staff-only entry, behind a role check at the menu site.
internal class OpenAdminFromMenu(private val stack: SnapshotStateList<Page>) : () -> Unit {
    override fun invoke() { stack.add(Page.Admin) }
}
