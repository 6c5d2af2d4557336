/*
 * Pushes the admin page; this class does no role check, so callers must gate it.
 */
package com.norvenor.seunative

import androidx.compose.runtime.snapshots.SnapshotStateList

// Open the admin panel from a header icon; shown only to non-student roles.
internal class OpenAdminFromBar(private val stack: SnapshotStateList<Page>) : () -> Unit {
    override fun invoke() { stack.add(Page.Admin) }
}
