/*
 * Renders the header's overflow menu, passing the unread count and the notification and settings
 * handlers, plus an admin entry for any role but student.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AdminPanelSettings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import org.json.JSONObject

internal class CenterTopBarActions(
    private val me: JSONObject,
    private val unreadState: MutableIntState,
    private val stack: SnapshotStateList<Page>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Reading intValue here subscribes this composable to unread changes.
        val unread = unreadState.intValue
        val openNotifications = remember { OpenNotificationsFromMenu(stack) }
        val openSettings = remember { OpenSettingsFromMenu(stack) }
        // The admin entry is a label-to-handler pair; for students the list is empty, so no admin
        // icon follows the menu.
        val actions = if (str(me, "role") != "student") listOf(tr("لوحة التحكم") to remember { OpenAdminFromMenu(stack) }) else emptyList()
        MoreMenu(unread,
            onBell = openNotifications,
            onGear = openSettings)
        actions.forEach { (label, open) -> HeaderIcon(Icons.Outlined.AdminPanelSettings, label, action = open) }
    }
}
