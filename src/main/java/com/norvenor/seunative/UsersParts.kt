/*
 * Builds the Compose pieces of a users-and-requests admin screen: a header with page title and
 * role badge, a rounded search field, a row of selectable filter chips, a card per user and a card
 * per pending request. Every composable is stateless. Each takes its current values and callbacks
 * from the caller, which owns the search text, selected chip, busy flag and permission booleans.
 * Both cards share one styling and use the private SolidBtn for their filled buttons, and fixed
 * labels pass through tr before display.
 */
package com.norvenor.seunative

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared palette for these composables. The badge, chips, cards and buttons all read these values,
 * so changing one recolors every part that uses it.
 */
val UsersBg = Color(0xFFF4F5FA)
val UsersOlive = Color(0xFFC8182B)
val UsersTitle = Color(0xFF14213D)
val UsersGold = Color(0xFFC5A737)
val UsersRed = Color(0xFFB91724)

/**
 * Stacks the shared settings header above a title row. The header gets an empty string as its
 * first argument, the page title is drawn here, and the bell badge and the back, bell and gear
 * callbacks pass straight through.
 */
@Composable
fun UsersHeader(roleLabel: String, bellBadge: Int, onBack: () -> Unit, onBell: () -> Unit, onGear: () -> Unit) {
    Column {
        SettingsHeader("", bellBadge, onBack, onBell, onGear)
        Row(modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(tr("المستخدمون والطلبات"), fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, color = UsersTitle, maxLines = 1)
                // The start padding comes before clip and background, so the 86dp offset lies
                // outside the pill. Only the later 9dp by 2dp padding sits inside the colored
                // background.
                Text(roleLabel, fontSize = 13.sp, fontWeight = FontWeight.Medium, color = Color.White,
                    modifier = Modifier.padding(start = 86.dp).clip(RoundedCornerShape(6.dp)).background(UsersOlive).padding(horizontal = 9.dp, vertical = 2.dp))
            }
            // The logo follows a weight(1f) column, so it keeps its size and the title column
            // takes whatever width is left. A long title is cut to one line instead of pushing the
            // logo aside.
            BrandLogo(54)
        }
    }
}

/**
 * Controlled field that shows value and reports every edit through onChange without storing text
 * itself. The caller must feed the new string back, or typing has no visible effect.
 */
@Composable
fun UsersSearch(value: String, onChange: (String) -> Unit) {
    // Both indicator colors are transparent, so no underline is drawn and the rounded white shape
    // is the only outline.
    TextField(value = value, onValueChange = onChange,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp).testTag("users_search"),
        placeholder = { Text(tr("بحث")) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        singleLine = true, shape = RoundedCornerShape(30.dp),
        colors = TextFieldDefaults.colors(focusedContainerColor = Color.White, unfocusedContainerColor = Color.White,
            focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent))
}

/**
 * Draws one pill per label. The chip whose index equals selected gets UsersOlive with white text,
 * and all others are grey. A selected value outside the list, such as -1, leaves every chip grey.
 * Taps report the index, not the label.
 */
@Composable
fun UsersChips(labels: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(start = 16.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Modifier order matters here. Clip then background gives the rounded fill, and clickable
        // before padding makes the whole pill, padding included, the touch target.
        labels.forEachIndexed { i, label ->
            Text(label, fontSize = 15.sp, fontWeight = FontWeight.Medium,
                color = if (i == selected) Color.White else Color(0xFF5E636C), maxLines = 1,
                modifier = Modifier.clip(RoundedCornerShape(24.dp))
                    .background(if (i == selected) UsersOlive else Color(0xFFF0EFF5))
                    .clickable { onSelect(i) }.padding(horizontal = 14.dp, vertical = 10.dp))
        }
    }
}

/**
 * Filled button with a fixed 46dp height and zero content padding, so the single-line label gets
 * the full width from the caller's modifier, usually a weight.
 */
@Composable
private fun SolidBtn(text: String, bg: Color, modifier: Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    Button(onClick = onClick, modifier = modifier.height(46.dp), enabled = enabled,
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = bg, contentColor = Color.White),
        contentPadding = PaddingValues(0.dp)) {
        Text(text, fontSize = 17.sp, fontWeight = FontWeight.Medium, maxLines = 1)
    }
}

/** بطاقة مستخدم عام — الأزرار مشروطة بالصلاحيات (يستلمها مكوّن الشاشة). */
@Composable
fun UserCard(u: UserCardUi, canVerify: Boolean, canMakeAdmin: Boolean, canBan: Boolean,
             onVerify: () -> Unit, onMakeAdmin: () -> Unit, onBan: () -> Unit) {
    // The shadow modifier draws the shadow while every card elevation state is 0dp, so the look
    // stays the same when pressed, focused or dragged. Padding comes before shadow, so the shadow
    // follows the inset card.
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 7.dp).shadow(4.dp, RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White, contentColor = Color(0xFF111B3A)),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp, pressedElevation = 0.dp, focusedElevation = 0.dp,
            hoveredElevation = 0.dp, draggedElevation = 0.dp, disabledElevation = 0.dp)) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Avatar(u.avatar, u.name, 72)
                Spacer(Modifier.width(16.dp))
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(u.name, fontWeight = FontWeight.ExtraBold, fontSize = 21.sp, color = Color(0xFF111B3A), maxLines = 1)
                        // The dot and extra text appear only when extra has non-whitespace
                        // content.
                        if (u.extra.isNotBlank()) Text(" • ${u.extra}", fontSize = 18.sp, color = Color(0xFF111B3A), maxLines = 1)
                    }
                    Spacer(Modifier.height(4.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A blank email is skipped, but the 8dp spacer is still drawn, so the role
                        // badge then starts 8dp in.
                        if (u.email.isNotBlank()) Text(u.email, fontSize = 16.sp, color = Color(0xFF6A6F78), maxLines = 1)
                        Spacer(Modifier.width(8.dp))
                        Text(u.roleLabel, fontSize = 14.sp, color = Color(0xFF2E7D4A),
                            modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(Color(0xFFD4EDDA)).padding(horizontal = 9.dp, vertical = 2.dp))
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            // Only buttons for granted permissions are drawn, and their weights split the free
            // width. With all three present and two 12dp gaps, weights 1, 1.1 and 1 give the admin
            // button 1.1/3.1 of the remaining width. With only one present, it fills the row.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // The verify and ban labels toggle on u.verified and u.banned, but onVerify and
                // onBan are the same callbacks in both states. The caller decides from the current
                // state whether to set or clear.
                if (canVerify) SolidBtn(tr(if (u.verified) "إلغاء التوثيق" else "توثيق"), UsersOlive, Modifier.weight(1f), onClick = onVerify)
                if (canMakeAdmin) SolidBtn(tr("تعيين مسؤول"), UsersGold, Modifier.weight(1.1f), onClick = onMakeAdmin)
                if (canBan) SolidBtn(tr(if (u.banned) "إلغاء الحظر" else "حظر"), UsersRed, Modifier.weight(1f), onClick = onBan)
            }
        }
    }
}

/** بطاقة طلب — صورة الإيصال مع زرّي موافقة ورفض. */
@Composable
fun RequestCard(name: String, extra: String, avatar: String?, receipt: String?,
                receiptTop: String, receiptBottom: String, busy: Boolean,
                onApprove: () -> Unit, onReject: () -> Unit) {
    // Same card styling as UserCard: the shadow comes from the modifier and every elevation is
    // zero.
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 7.dp).shadow(4.dp, RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White, contentColor = Color(0xFF111B3A)),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp, pressedElevation = 0.dp, focusedElevation = 0.dp,
            hoveredElevation = 0.dp, draggedElevation = 0.dp, disabledElevation = 0.dp)) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Avatar(avatar, name, 72)
                Spacer(Modifier.width(16.dp))
                // The name row has weight(1f), so the fixed 80dp receipt column always keeps its
                // width at the row's end.
                Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                    Text(name, fontWeight = FontWeight.ExtraBold, fontSize = 21.sp, color = Color(0xFF111B3A), maxLines = 1)
                    if (extra.isNotBlank()) Text(" • $extra", fontSize = 18.sp, color = Color(0xFF111B3A), maxLines = 1)
                }
                Column(Modifier.width(80.dp).clip(RoundedCornerShape(4.dp)).background(Color(0xFFF1F1F3)), horizontalAlignment = Alignment.CenterHorizontally) {
                    // Without a receipt, a 52dp spacer takes its place, so the two text lines
                    // below sit at the same height as on cards that have one.
                    if (receipt != null) ReceiptThumb(receipt, Modifier.fillMaxWidth().height(52.dp)) else Spacer(Modifier.height(52.dp))
                    Text(receiptTop, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, color = Color(0xFF111B3A), maxLines = 1)
                    Text(receiptBottom, fontSize = 13.sp, color = Color(0xFF111B3A), maxLines = 1)
                }
            }
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // Both actions are disabled while busy is true, so neither can be tapped again
                // until the caller clears it.
                SolidBtn(tr("موافقة"), UsersOlive, Modifier.weight(1f), enabled = !busy, onClick = onApprove)
                OutlinedButton(onClick = onReject, enabled = !busy, modifier = Modifier.weight(1f).height(46.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = UsersRed),
                    border = BorderStroke(2.dp, UsersRed),
                    contentPadding = PaddingValues(0.dp)) { Text(tr("رفض"), fontSize = 17.sp, fontWeight = FontWeight.Medium, maxLines = 1) }
            }
        }
    }
}
