/*
 * Builds the Compose pieces of the notifications screen: a header, section titles, a horizontally
 * scrolling filter bar and grouped notification cards. Items arrive as NotifUi values, and
 * NotifGroup stacks them as NotifRow cards, wrapping each tap so the caller's onOpen gets the
 * tapped item. NotifFilters reports a kind key through onSelect, with an empty key meaning every
 * kind, and NotifRow maps the same kind strings to an icon and circle color. Nothing here holds
 * state: selection, unread flags and the bell badge all come from the caller, and each piece
 * reports taps only through its callbacks.
 */
package com.norvenor.seunative

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val NotifBg = Color(0xFFEBF0F4)
val NotifUnreadBg = Color(0xFFFCE3DF)
/**
 * Fills the small unread marker that NotifRow draws under the time.
 */
val NotifDot = Color(0xFFE7443D)

/** ترويسة صفحة الإشعارات: SettingsHeader (رجوع + جرس + ترس) + العنوان + اللوجو فقط. */
@Composable
fun NotifHeader(
    bellBadge: Int,
    onBack: () -> Unit,
    onBell: () -> Unit,
    onGear: () -> Unit,
) {
    // SettingsHeader gets an empty title because the large title is drawn in the row below it
    // instead.
    Column {
        // الشريط العلوي: رجوع + جرس + ترس (بعنوان فارغ).
        SettingsHeader("", bellBadge, onBack, onBell, onGear)
        // صف العنوان: «الإشعارات» كبير + شعار التطبيق.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title all width left over after the logo, so the logo stays at
            // the row's end, and maxLines = 1 keeps a long title from making the row taller.
            Text(
                tr("الإشعارات"),
                color = Color(0xFF111B3A),
                fontSize = 31.sp,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 1,
                modifier = Modifier.weight(1f),
            )
            BrandLogo(size = 40)
        }
    }
}

/** رأس المجموعة: عنوان + إجراء (أحمر). بلا إجراء (null) → لا يُعرض. */
@Composable
fun NotifSectionHeader(title: String, action: String? = null, onAction: () -> Unit = {}) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            title, color = Color(0xFF111B3A), fontSize = 19.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f),
        )
        // With a null action nothing is drawn, so the default onAction is never reached.
        if (action != null) {
            Text(
                action,
                color = Red,
                fontSize = 16.sp,
                modifier = Modifier.clickable(onClick = onAction),
            )
        }
    }
}

/** صف إشعار: دائرة أيقونة + عنوان/وصف + زمن + نقطة (إن لم يُقرأ). */
@Composable
fun NotifRow(n: NotifUi, onClick: () -> Unit) {
    // Kinds match as exact strings: comment and mention share one icon and color, message reuses
    // the chat icon with its own color, and any other kind, including an empty or misspelled one,
    // falls back to the settings icon.
    val (icon, bg) = when (n.kind) {
        "follow" -> Icons.Filled.PersonAdd to Color(0xFF34B766)
        "like" -> Icons.Filled.Favorite to Color(0xFFE23B3F)
        "comment" -> Icons.Filled.Chat to Color(0xFF3B86E0)
        "mention" -> Icons.Filled.Chat to Color(0xFF3B86E0)
        "message" -> Icons.Filled.Chat to Orange
        else -> Icons.Filled.Settings to Color(0xFF8E8E2E)
    }
    // Modifier order matters here: clip comes before background and clickable so the fill and
    // ripple stay inside the rounded corners, and padding comes last so the padded area is
    // tappable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(if (n.unread) Color(0xFFFFF1F2) else Color.White)
            .border(1.dp, Color(0xFFE8EBF3), RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(46.dp).clip(CircleShape).background(bg),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, tint = Color.White, modifier = Modifier.size(25.dp))
        }
        Spacer(Modifier.width(16.dp))
        // weight(1f) hands this column the width left after the 46dp circle, the 16dp spacer and
        // the time column, so a long title is cut to one line and a long subtitle to two instead
        // of pushing the time off the row.
        Column(modifier = Modifier.weight(1f).padding(end = 8.dp)) {
            Text(n.title, color = Color(0xFF111B3A), fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(n.subtitle, color = Color(0xFF1B2233), fontSize = 15.sp, lineHeight = 21.sp, maxLines = 2)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(n.time, color = Color(0xFF6B7488), fontSize = 13.sp, softWrap = false, maxLines = 1)
            // Only unread rows get the spacer and dot, so read rows are shorter on the right, but
            // the Row still centers every child vertically.
            if (n.unread) {
                Spacer(Modifier.height(10.dp))
                Box(modifier = Modifier.size(11.dp).clip(CircleShape).background(NotifDot))
            }
        }
    }
}

/** شريط فلاتر قابل للتمرير أفقياً (المحدد بتدرّج لوني): الكل / إعجابات / تعليقات / رسائل. */
@Composable
fun NotifFilters(selected: String, onSelect: (String) -> Unit) {
    // Keys are the same kind strings NotifRow checks, and "" is the all option, so selected = ""
    // highlights the first chip; a selected value matching no key leaves every chip inactive.
    val opts = listOf("" to "الكل", "like" to "إعجابات", "comment" to "تعليقات", "message" to "رسائل")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Only the chip whose key equals selected gets the gradient and white text. Tapping a chip
        // passes its key to onSelect without changing the highlight itself, so the caller must
        // feed the new key back through selected. RoundedCornerShape(50) means 50 percent corners,
        // which gives each chip a pill shape.
        opts.forEach { (key, label) ->
            val active = selected == key
            Text(
                tr(label),
                color = if (active) Color.White else Red,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                softWrap = false,
                maxLines = 1,
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .then(
                        if (active)
                            Modifier.background(
                                Brush.linearGradient(listOf(Red, Orange))
                            )
                        else
                            Modifier.background(Color.White)
                                .border(1.dp, Color(0xFFF1C9CE), RoundedCornerShape(50))
                    )
                    .clickable { onSelect(key) }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            )
        }
    }
}

/** مجموعة إشعارات: عناصر مفصولة بحواف دائرية (لا خطوط). */
@Composable
fun NotifGroup(items: List<NotifUi>, onOpen: (NotifUi) -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Each row's lambda captures its own n, so onOpen receives the tapped item, and the 10dp
        // spacing stands in for divider lines.
        items.forEach { n ->
            NotifRow(n) { onOpen(n) }
        }
    }
}
