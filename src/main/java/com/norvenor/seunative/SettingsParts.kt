/*
 * Compose building blocks for the settings screens: a centred header, small section labels,
 * bordered white cards, rows that are either tappable with a value and chevron or carry a switch,
 * a profile summary card and a log-out card. A screen typically places a SettingsSectionLabel
 * above a SettingsCard and fills the card's column with SettingsRow calls, passing last = true on
 * the final row so no divider trails it. The colour values at the top are shared by these pieces,
 * so changing one restyles every settings screen at once.
 */
package com.norvenor.seunative

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Shared look for the settings screens — grouped rounded cards,
 *  section labels, thin dividers. */

val SettingsBg = Color(0xFFECF1F7)      // screen background
/**
 * SqGreen is the checked track colour of every SettingsRow switch.
 */
val SqBlue = Color(0xFF317BE8); val SqGreen = Color(0xFF30BE6A); val SqGold = Color(0xFFC3A241)
val SettingsLabel = Color(0xFF9AA1AE)   // section label
/**
 * Used for secondary text: the value text in SettingsRow and the email line in
 * SettingsProfileCard.
 */
val SettingsMuted = Color(0xFF8A91A0)
/** Dark ink of titles, labels and header icons. */
val SettingsInk = Color(0xFF111A2E)
/** The log-out card's icon. */
val LogoutIcon: ImageVector get() = Icons.AutoMirrored.Filled.Logout

/** The header's end actions: the bell with its unread badge, then the gear. */
@Composable
fun MoreMenu(bellBadge: Int, onBell: () -> Unit, onGear: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        HeaderIcon(ThinIcons.bell, "notifications", bellBadge, onBell)
        HeaderIcon(ThinIcons.gear, "settings", action = onGear)
    }
}

/** One header action: an icon with its label for accessibility and, when above zero, a badge. */
@Composable
fun HeaderIcon(icon: ImageVector, label: String, badge: Int = 0, action: () -> Unit) {
    Box(Modifier.size(40.dp).clickable(onClick = action), contentAlignment = Alignment.Center) {
        Icon(icon, label, tint = SettingsInk, modifier = Modifier.size(24.dp))
        if (badge > 0) {
            Box(Modifier.align(Alignment.TopEnd).padding(top = 3.dp, end = 3.dp).size(15.dp).clip(CircleShape)
                .background(Color(0xFFC02640)), contentAlignment = Alignment.Center) {
                Text(if (badge > 9) "9+" else "$badge", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** Centred title header — back arrow left, title centred, more menu (bell + gear) right. */
@Composable
fun SettingsHeader(title: String, bellBadge: Int, onBack: () -> Unit, onBell: () -> Unit, onGear: () -> Unit) {
    Box(Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 6.dp)) {
        // The clickable modifier comes after size, so the tap area is the whole 42dp square rather
        // than just the 24dp arrow.
        Box(Modifier.size(42.dp).align(Alignment.CenterStart).clickable(onClick = onBack), contentAlignment = Alignment.Center) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, "back", tint = SettingsInk, modifier = Modifier.size(24.dp))
        }
        Text(title, color = SettingsInk, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 1,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 96.dp))
        // Declared after the title, so in this Box the menu draws on top and receives taps where
        // the two overlap.
        Row(Modifier.align(Alignment.CenterEnd).padding(end = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            MoreMenu(bellBadge, onBell, onGear)
        }
    }
}

/** Rounded white grouped card. */
@Composable
fun SettingsCard(content: @Composable ColumnScope.() -> Unit) {
    // The horizontal padding sits outside the card's surface, leaving a 16dp gap on each side, and
    // the Column lets callers stack rows directly.
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp), shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, Color(0xFF8E96AC))) { Column(content = content) }
}

/** Small bold section label above a card. */
@Composable
fun SettingsSectionLabel(text: String) {
    Text(text, color = SettingsLabel, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp,
        modifier = Modifier.padding(start = 22.dp, top = 16.dp, bottom = 6.dp))
}

/**
 * One settings row: [icon] [label]  …  [value] [> | toggle]. With [icon]+[iconBg]
 * the icon sits on a coloured rounded tile; without [iconBg] a plain dark
 * icon. Provide [toggle]+[onToggle] for a switch, else it's a tappable row with a value +
 * chevron. A thin divider is drawn below every row except the last.
 */
@Composable
fun SettingsRow(
    icon: ImageVector?,
    iconBg: Color?,
    label: String,
    value: String = "",
    last: Boolean = false,
    toggle: Boolean? = null,
    onToggle: ((Boolean) -> Unit)? = null,
    onClick: () -> Unit = {}
) {
    Column {
        Row(
            Modifier.fillMaxWidth()
                .clickable(enabled = toggle == null, onClick = onClick)
                .padding(horizontal = 14.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A coloured tile needs both icon and iconBg: a white 17dp glyph on a 30dp rounded
            // square; an icon without iconBg is drawn larger (25dp) in the ink colour.
            if (icon != null && iconBg != null) {
                Box(Modifier.size(30.dp).clip(RoundedCornerShape(8.dp)).background(iconBg), contentAlignment = Alignment.Center) {
                    Icon(icon, null, tint = Color.White, modifier = Modifier.size(17.dp))
                }
            } else if (icon != null) {
                Icon(icon, null, tint = SettingsInk, modifier = Modifier.size(25.dp))
            }
            // The gap is added only when some icon is shown, so icon-less rows start their label
            // at the 14dp row padding.
            if (icon != null) Spacer(Modifier.width(13.dp))
            // weight(1f) gives the label all leftover width, pushing the value, chevron or switch
            // to the end; long labels are cut to one line.
            Text(label, color = SettingsInk, fontSize = 16.sp, fontWeight = FontWeight.Medium, maxLines = 1, modifier = Modifier.weight(1f))
            if (toggle != null) {
                Switch(
                    checked = toggle, onCheckedChange = { onToggle?.invoke(it) },
                    modifier = Modifier.height(30.dp).scaledTo80Percent(),
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color.White, checkedTrackColor = SqGreen,
                        uncheckedTrackColor = Color(0xFFE2E5EC), uncheckedBorderColor = Color.Transparent
                    )
                )
            } else {
                // A blank value, including the default empty string, shows neither text nor
                // spacer, leaving just the chevron.
                if (value.isNotBlank()) { Text(value, color = SettingsMuted, fontSize = 14.sp, maxLines = 1); Spacer(Modifier.width(4.dp)) }
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = Color(0xFFB7BCC7), modifier = Modifier.size(22.dp))
            }
        }
        // The 57dp inset equals 14dp row padding plus the 30dp tile plus the 13dp spacer, so the
        // divider starts under the label of tile rows.
        if (!last) HorizontalDivider(Modifier.padding(start = 57.dp, end = 14.dp), color = Color(0xFFECEEF3), thickness = 1.dp)
    }
}

/** The profile summary card — avatar + name/email + chevron. */
@Composable
fun SettingsProfileCard(name: String, email: String, avatar: String?, onClick: () -> Unit) {
    // Padding comes before clickable, so the ripple and tap area cover the card itself and not the
    // 16dp margins.
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp).clickable { onClick() },
        shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, Color(0xFF8E96AC))
    ) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Avatar(avatar, name, 50)
            Spacer(Modifier.width(13.dp))
            // The weighted column pushes the chevron to the far end; name and email each stay on
            // one line.
            Column(Modifier.weight(1f)) {
                Text(name, color = SettingsInk, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                Text(email, color = SettingsMuted, fontSize = 13.sp, maxLines = 1)
            }
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = Color(0xFFB7BCC7), modifier = Modifier.size(24.dp))
        }
    }
}

/** A log-out card at the bottom of Settings. */
@Composable
fun SettingsLogoutCard(onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp).clickable { onClick() },
        shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, Color(0xFF8E96AC))
    ) {
        Row(Modifier.padding(vertical = 14.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // The icon and text share one colour so the card reads as a single action.
            Icon(LogoutIcon, null, tint = Color(0xFFE2587A), modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(8.dp))
            Text("Log out", color = Color(0xFFE2587A), fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** Shrinks the element to 80% on both axes. */
private fun Modifier.scaledTo80Percent(): Modifier = this.then(Modifier.graphicsLayer(scaleX = 0.8f, scaleY = 0.8f))
