/*
 * Holds one composable row-content lambda whose Arabic label means lifting a ban.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object AdminUnbanLabel {
    val content: @Composable RowScope.() -> Unit = { Text("إلغاء الحظر") }
}

/** The unban button's content (AdminUsersItem). */
internal fun adminUnbanLabel(): @Composable RowScope.() -> Unit = AdminUnbanLabel.content
