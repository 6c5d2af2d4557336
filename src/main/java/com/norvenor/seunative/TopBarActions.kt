/*
 * Renders the header's action icons into a RowScope: a notification bell carrying the unread
 * count, an admin icon for any role other than student, and a gear for settings. Each icon's click
 * handler pushes a page onto the shared stack.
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

internal class TopBarActions(
    private val me: JSONObject,
    private val unreadState: MutableIntState,
    private val stack: SnapshotStateList<Page>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Unkeyed remember reuses the first handler, which stays bound to the stack passed on
        // first composition.
        HeaderIcon(TracedIcons.bell, tr("الإشعارات"), unreadState.intValue, remember { OpenNotificationsFromBell(stack) })
        if (str(me, "role") != "student") {
            HeaderIcon(Icons.Outlined.AdminPanelSettings, tr("لوحة التحكم"), action = remember { OpenAdminFromBar(stack) })
        }
        HeaderIcon(TracedIcons.gear, tr("الإعدادات"), action = remember { OpenSettingsFromBar(stack) })
    }
}
