/*
 * Draws a scrollable owner tools page in Jetpack Compose: a header, a title row with a tag and
 * logo, a status card, a bordered card with stop and restart buttons, and a backup card. The
 * screen keeps no state of its own. Everything it shows comes from its parameters, and every
 * button only invokes the matching callback, so the caller owns the online flag, badge count, note
 * and backup name and must recompose with new values after an action. OwnCard and OwnBtn give the
 * cards and buttons their shared shape and colours.
 */
package com.norvenor.seunative

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * OwnTitle is used only for the page heading, while Ink is the content colour of every card and
 * most body text.
 */
private val OwnTitle = Color(0xFF14213D)
private val Ink = Color(0xFF141B2E)

@Composable
private fun OwnCard(
    modifier: Modifier = Modifier,
    border: BorderStroke? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The shadow comes from the shadow modifier, drawn with the same 16dp rounded shape as the
    // card, and the card's elevation is zero in every state so it adds no shadow of its own.
    // Because padding comes before shadow, the shadow is drawn inside the 16dp by 8dp outer
    // margin.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .shadow(4.dp, RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White, contentColor = Ink),
        elevation = CardDefaults.cardElevation(0.dp, 0.dp, 0.dp, 0.dp, 0.dp, 0.dp),
        border = border,
    ) {
        // The caller's lambda runs in ColumnScope, so card bodies can stack children and use
        // column alignment, all inset by 14dp at the sides and 16dp at top and bottom.
        Column(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 16.dp),
            content = content,
        )
    }
}

@Composable
private fun OwnBtn(text: String, bg: Color, modifier: Modifier, onClick: () -> Unit) {
    // Content padding is zero so labels get the button's full width, the height is fixed at 50dp,
    // and the label is held to one line.
    Button(
        onClick = onClick,
        modifier = modifier.height(50.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = bg, contentColor = Color.White),
        contentPadding = PaddingValues(0.dp),
    ) {
        Text(text, fontSize = 17.sp, fontWeight = FontWeight.Medium, maxLines = 1)
    }
}

@Composable
fun OwnerToolsScreen(
    online: Boolean,
    bellBadge: Int,
    backupName: String?,
    note: String,
    onBack: () -> Unit,
    onBell: () -> Unit,
    onGear: () -> Unit,
    onForceStop: () -> Unit,
    onRestart: () -> Unit,
    onBackup: () -> Unit,
    onRestore: () -> Unit,
) {
    // The scroll modifier comes before the bottom padding, so the 16dp gap sits inside the
    // scrolled content and shows only once the page is scrolled to its end.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(UsersBg)
            .verticalScroll(rememberScrollState())
            .padding(bottom = 16.dp),
    ) {
        // The badge count and the back, bell and gear callbacks are passed through unchanged.
        SettingsHeader("", bellBadge, onBack, onBell, onGear)
        // العنوان + مالك + الشعار
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Weight 1 gives the title column all the width the logo does not use, so the logo
            // keeps its size at the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    tr("النظام وأدوات المالك"),
                    color = OwnTitle,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                )
                // Clipping comes before the background so the tag fill follows the 6dp rounded
                // corners, and the padding comes after so it lies inside the fill.
                Text(
                    tr("مالك"),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(UsersOlive)
                        .padding(horizontal = 9.dp, vertical = 2.dp),
                )
            }
            BrandLogo(62)
        }

        Spacer(Modifier.height(10.dp))

        // حالة التطبيق
        OwnCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    tr("حالة التطبيق"),
                    modifier = Modifier.weight(1f),
                    color = Ink,
                    fontSize = 22.sp,
                )
                // The online flag picks the label, the text colour and the fill together; for
                // example, online = false gives the second label with the second text colour and
                // fill.
                Text(
                    tr(if (online) "يعمل" else "متوقف"),
                    fontSize = 16.sp,
                    color = if (online) Color(0xFF2E7D4A) else UsersRed,
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(if (online) Color(0xFFD4EDDA) else Color(0xFFFBE0E3))
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                )
            }
        }

        // إيقاف إجباري (محاط بأحمر)
        OwnCard(
            border = BorderStroke(2.dp, UsersRed),
        ) {
            Text(
                tr("إيقاف التطبيق إجباريًا"),
                color = UsersRed,
                fontSize = 22.sp,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                tr("إيقاف كل جلسات المستخدمين فورًا ووضع التطبيق في وضع الصيانة."),
                color = Ink,
                fontSize = 18.sp,
                lineHeight = 24.sp,
            )
            Spacer(Modifier.height(16.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both buttons take weight 1, so they split the row's width equally after the 12dp
                // gap.
                OwnBtn(tr("إيقاف التطبيق"), Color(0xFFD01A1F), Modifier.weight(1f), onForceStop)
                OwnBtn(tr("إعادة تشغيل التطبيق"), UsersOlive, Modifier.weight(1f), onRestart)
            }
        }

        // النسخ الاحتياطي
        OwnCard {
            Text(
                tr("النسخ الاحتياطي لقاعدة البيانات والنظام"),
                color = Ink,
                fontSize = 22.sp,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                tr("أنشئ نسخة احتياطية آمنة من قاعدة بيانات الجامعة بالكامل."),
                color = Ink,
                fontSize = 18.sp,
                lineHeight = 24.sp,
            )
            Spacer(Modifier.height(16.dp))
            OwnBtn(
                tr("إنشاء نسخة احتياطية الآن"),
                UsersOlive,
                Modifier.fillMaxWidth(),
                onBackup,
            )
            // The note line shows only when the note has a non-whitespace character; an all-space
            // note shows nothing.
            if (note.isNotBlank()) {
                Text(
                    note,
                    color = Color(0xFF6A6F78),
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
            // The restore row appears for any non-null backup name and is absent when the name is
            // null.
            if (backupName != null) {
                Spacer(Modifier.height(14.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // Weight 1 with one line lets the name take the free width, so the restore
                    // button stays at the row's end.
                    Text(
                        backupName,
                        modifier = Modifier.weight(1f),
                        color = Ink,
                        fontSize = 14.sp,
                        maxLines = 1,
                    )
                    // The outlined button invokes onRestore, and its border and content share the
                    // UsersOlive colour.
                    OutlinedButton(
                        onClick = onRestore,
                        shape = RoundedCornerShape(12.dp),
                        border = BorderStroke(1.5.dp, UsersOlive),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = UsersOlive),
                    ) { Text(tr("استعادة")) }
                }
            }
        }

        // تذييل
        Text(
            tr("تم تصميم التطبيق بواسطة Example Studio"),
            color = Color(0xFF8A9098),
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
        )
    }
}
