/*
 * Draws one entry of a lazy list of group members, picked by index from items: avatar, display
 * name, optional @username, an admin badge and, when allowed, an overflow menu. Profile data comes
 * from the shared people map keyed by userId, and a missing entry yields a blank name and null
 * avatar. Which menu actions are allowed is decided by GroupLogic from iAmAdmin, meId and the
 * current creator value. The menu is handed chatId, scope, err, tick and the row's open flag so it
 * can act on the member and close itself.
 */
package com.norvenor.seunative

import androidx.compose.material3.Icon
import androidx.compose.ui.platform.testTag
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/** Body of a group member row. */
internal class GroupMemberItemContent(
    private val items: List<GroupMember>,
    private val iAmAdmin: Boolean,
    private val meId: String,
    private val onOpenUser: (String) -> Unit,
    private val people: MutableState<Map<String, Person>>,
    private val creator: MutableState<String?>,
    private val gray: Color,
    private val chatId: String,
    private val scope: CoroutineScope,
    private val err: MutableState<String>,
    private val tick: MutableState<Int>,
    private val danger: Color,
) {
    /** Body of a group member row. */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // items[index] throws when index is outside the list, so callers must pass indices below
        // items.size.
        val m = items[index]
        val p: Person? = people.value[m.userId]
        val canAdmin: Boolean = GroupLogic.canToggleAdmin(iAmAdmin, m, meId)
        val canRem: Boolean = GroupLogic.canRemove(iAmAdmin, m, meId, creator.value)
        // remember ties the flag to this row's place in composition, so each row keeps its own
        // open or closed menu state, starting closed.
        val menuOpen: MutableState<Boolean> = remember {
            mutableStateOf(false)
        }
        val name: String = p?.name ?: ""
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onOpenUser(m.userId) }.padding(16.dp, 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Avatar(p?.avatarUrl, name, 44)
            Spacer(Modifier.width(12.dp))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Only the current user's own row gets the parenthesized suffix built through tr;
                // maxLines = 1 keeps long names to a single line.
                Text(text = name + (if (m.userId == meId) " (" + tr("أنت") + ")" else ""), color = Navy, fontSize = 15.5.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                val pun = p?.username
                // isNullOrBlank covers both a missing person and an empty or whitespace username,
                // so a bare "@" is never shown.
                if (!pun.isNullOrBlank()) {
                    Text(text = "@$pun", color = gray, fontSize = 12.5.sp, maxLines = 1)
                }
            }
            // The badge needs the exact role string "admin"; any other role, including different
            // casing, shows no badge.
            if (m.role == "admin") {
                Text(text = "مشرف", modifier = Modifier.border(1.dp, Red, RoundedCornerShape(8.dp)).padding(horizontal = 8.dp, vertical = 2.dp), color = Red, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
            }
            // The button and menu are left out entirely when neither toggling admin nor removing
            // is permitted for this member.
            if (canAdmin || canRem) {
                // Wrapping both in one Box makes the DropdownMenu open anchored at the icon
                // button.
                Box(contentAlignment = Alignment.TopStart) {
                    IconButton(
                        onClick = { menuOpen.value = true },
                        modifier = Modifier.size(36.dp).testTag("member_menu:${m.userId}")
                    ) {
                        Icon(TracedMoreIcon(), tr("خيارات"), tint = gray)
                    }
                    DropdownMenu(
                        expanded = menuOpen.value,
                        onDismissRequest = { menuOpen.value = false }
                    ) {
                        // The same menuOpen state is passed down so a chosen menu action can close the
                        // menu.
                        GroupMemberMenuContent(canToggle = canAdmin, canRm = canRem, m = m, chatId = chatId, menu = menuOpen, scope = scope, err = err, tick = tick, danger = danger)(this)
                    }
                }
            }
        }
        // Thin divider below the row, indented past the avatar.
        Box(
            modifier = Modifier.padding(start = 72.dp).fillMaxWidth().height(0.5.dp).background(Color(0x11000000))
        )
    }
}
