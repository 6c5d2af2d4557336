/*
 * Builds the admin dashboard screen from small Compose pieces: stat cards, pending review cards
 * with a receipt thumbnail, and a management menu. AdminDashboard is the only one that takes all
 * the data and every callback. It passes each list item's own approve and reject callbacks down to
 * AdminPendingCard. It also decides per item whether that card is busy, by comparing the item's id
 * with a single busyId. No state is held here, so the caller must update the counts, the list and
 * busyId and then recompose.
 */
package com.norvenor.seunative

import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material.icons.outlined.InsertDriveFile
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.ReportProblem
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.text.NumberFormat
import java.util.Locale

/**
 * Shared palette used by the composables below and, since these are public top-level values, by
 * any other code in the package.
 */
val OliveDeep = Color(0xFF14213D)
val OliveMid = Color(0xFFC8182B)
val OliveBg = Color(0xFFF4F5FA)
val ApproveGreen = Color(0xFF1F8A4C)

/* Tiny Arabic-Indic-free number formatting. */
private fun fmt(i: Int): String = NumberFormat.getInstance(Locale.US).format(i)

/**
 * A receipt thumbnail. The key is first looked up in [LocalFixtureImages];
 * any other non-blank value is treated as a URL and loaded with Coil, and a
 * blank one shows an empty grey box.
 */
@Composable
fun ReceiptThumb(urlOrKey: String?, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(6.dp)
    // The safe call skips the lookup when the argument is null, so bmp is null both for a null
    // input and for a key that has no entry.
    val bmp = urlOrKey?.let { LocalFixtureImages.current[it] }
    when {
        // A fixture hit always wins, even when the same string would also be a valid URL.
        bmp != null -> Image(
            bmp, null,
            modifier = modifier.clip(shape), contentScale = ContentScale.Crop,
        )
        // Reached for any non-blank string that missed the fixture lookup, including unknown keys,
        // which are then handed to Coil as a model.
        !urlOrKey.isNullOrBlank() -> AsyncImage(
            model = urlOrKey, contentDescription = null,
            modifier = modifier.clip(shape).background(Color(0xFFEDEFE8)).testTag("receipt"),
            contentScale = ContentScale.Crop,
        )
        else -> Box(modifier.clip(shape).background(Color(0xFFEDEFE8)))
    }
}

/** Small stat card: icon bubble + hero number + label. */
@Composable
fun AdminStatCard(
    icon: ImageVector, number: String, label: String,
    numberColor: Color = OliveDeep, modifier: Modifier = Modifier,
) {
    // The caller's modifier goes only on the Card, so the width weight set by AdminDashboard sizes
    // the whole card.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(0.5.dp, Color(0x14000000)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 13.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A fixed 38dp circle keeps every card's icon bubble the same size whichever vector is
            // passed in.
            Box(
                modifier = Modifier.size(38.dp).clip(CircleShape).background(Color(0xFFFFEEF0)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(icon, null, Modifier.size(21.dp), tint = OliveMid)
            }
            Spacer(Modifier.width(11.dp))
            Column {
                // Only one line is allowed, so a long formatted number is cut off rather than
                // making the card taller than its neighbour in the row.
                Text(number, color = numberColor, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1)
                Text(label, color = Color(0xFF6B7488), fontSize = 12.5.sp, maxLines = 1)
            }
        }
    }
}

/** Pending payment / document card with approve · reject and a receipt thumb. */
@Composable
fun AdminPendingCard(x: PendingUi, busy: Boolean, onApprove: () -> Unit, onReject: () -> Unit) {
    // The horizontal padding is applied here, so callers place the card edge to edge and it lines
    // up with the other 17dp-inset sections.
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 17.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(0.5.dp, Color(0x14000000)),
    ) {
        Row(modifier = Modifier.padding(11.dp), verticalAlignment = Alignment.CenterVertically) {
            // The avatar and name fields come straight from the item. The 42 is passed through
            // unchanged to Avatar.
            Avatar(x.avatar, x.name, 42)
            Spacer(Modifier.width(11.dp))
            // The weight lets the text column take all the width left after the avatar, the
            // spacers and the 46dp receipt thumb, so long names are cut off rather than pushing
            // the thumb out.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    x.name, color = Color(0xFF141B2E), fontSize = 15.sp,
                    fontWeight = FontWeight.Bold, maxLines = 1,
                )
                Spacer(Modifier.height(1.dp))
                Text(x.amountLine, color = Color(0xFF2A3245), fontSize = 13.5.sp, maxLines = 1)
                Spacer(Modifier.height(1.dp))
                Text(x.dateLine, color = Color(0xFF8A8F7A), fontSize = 11.5.sp, maxLines = 1)
                Spacer(Modifier.height(7.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
                    // Both buttons share the busy flag, so while one item's request is in flight
                    // neither approve nor reject can be tapped again on that card.
                    Button(
                        onClick = onApprove, enabled = !busy,
                        modifier = Modifier.width(92.dp).height(27.dp),
                        shape = RoundedCornerShape(9.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = ApproveGreen),
                        contentPadding = PaddingValues(0.dp),
                    ) { Text("موافقة", color = Color.White, fontSize = 11.5.sp, fontWeight = FontWeight.Medium) }
                    Button(
                        onClick = onReject, enabled = !busy,
                        modifier = Modifier.width(92.dp).height(27.dp),
                        shape = RoundedCornerShape(9.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.White),
                        border = BorderStroke(1.dp, Red),
                        contentPadding = PaddingValues(0.dp),
                    ) { Text("رفض", color = Red, fontSize = 11.5.sp, fontWeight = FontWeight.Medium) }
                }
            }
            Spacer(Modifier.width(9.dp))
            // The receipt field may be null or blank, and ReceiptThumb then draws an empty grey
            // box of the same 46x56dp size.
            ReceiptThumb(x.receipt, Modifier.width(46.dp).height(56.dp))
        }
    }
}

/** Management menu card (users · library · notifications · force stop). */
@Composable
fun AdminMenuCard(
    onUsers: () -> Unit, onLibrary: () -> Unit,
    onNotifications: () -> Unit, onForceStop: () -> Unit,
) {
    // Each Triple pairs an icon and a label with its click callback, so the order of this list is
    // the order of the rows on screen.
    val rows = listOf(
        Triple(Icons.Outlined.Group, "إدارة المستخدمين", onUsers),
        Triple(Icons.Outlined.MenuBook, "المكتبة الأكاديمية", onLibrary),
        Triple(Icons.Outlined.Notifications, "الإشعارات العامة", onNotifications),
        Triple(Icons.Outlined.Security, "الإيقاف الإجباري والنسخ الاحتياطي", onForceStop),
    )
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 17.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(0.5.dp, Color(0x14000000)),
    ) {
        Column(modifier = Modifier.padding(horizontal = 14.dp)) {
            // The index is kept only to decide whether a divider follows, and the destructuring
            // unpacks each Triple into the icon, the label and the handler.
            rows.forEachIndexed { i, (ic, label, click) ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { click() }
                        .padding(vertical = 13.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(ic, null, Modifier.size(20.dp), tint = Color(0xFF1E2740))
                    Spacer(Modifier.width(13.dp))
                    // The raw label goes through tr before display, and its weight pushes the
                    // chevron to the far end of the row.
                    Text(tr(label), Modifier.weight(1f), color = Color(0xFF141B2E), fontSize = 15.sp, maxLines = 1)
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.size(22.dp), tint = Color(0xFF9AA0B0))
                }
                // Dividers go only between rows: with four entries, indexes 0 to 2 get one and the
                // last row (index 3) does not.
                if (i < rows.lastIndex) {
                    Box(Modifier.fillMaxWidth().height(0.7.dp).background(Color(0xFFEDEFF5)))
                }
            }
        }
    }
}

/**
 * Admin dashboard body: header, title with role badge, stat cards, the
 * pending review cards with approve · reject, and the management menu.
 */
@Composable
fun AdminDashboard(
    role: String, users: Int, pending: Int, files: Int, reports: Int,
    items: List<PendingUi>, busyId: String,
    onApprove: (PendingUi) -> Unit, onReject: (PendingUi) -> Unit,
    onUsers: () -> Unit, onLibrary: () -> Unit,
    onNotifications: () -> Unit, onForceStop: () -> Unit,
    bellBadge: Int, onBack: () -> Unit, onBell: () -> Unit, onGear: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // The header receives the bell badge count and the back, bell and gear callbacks unchanged
        // from this function's parameters.
        SettingsHeader("", bellBadge, onBack, onBell, onGear)

        // Title row: panel title + role badge · logo
        Row(Modifier.fillMaxWidth().padding(horizontal = 17.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    tr("لوحة تحكم المسؤول"), color = OliveDeep, fontSize = 21.sp,
                    fontWeight = FontWeight.ExtraBold, maxLines = 1,
                )
                Spacer(Modifier.height(4.dp))
                Box(
                    Modifier.clip(RoundedCornerShape(6.dp)).background(
                        Brush.horizontalGradient(listOf(OliveMid, Orange)),
                    ).padding(horizontal = 9.dp, vertical = 2.dp),
                ) { Text(tr(if (role == "owner") "مالك" else "مسؤول"), color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold) }
            }
            BrandLogo(39)
        }

        Spacer(Modifier.height(12.dp))

        // Stats: users · pending | files · reports
        Row(Modifier.fillMaxWidth().padding(horizontal = 17.dp), horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
            // Each card in a pair gets weight 1f, so both share the row width equally after the
            // 9dp gap whatever their content.
            AdminStatCard(Icons.Outlined.Person, fmt(users), tr("المستخدمون"), modifier = Modifier.weight(1f))
            AdminStatCard(Icons.Outlined.Description, fmt(pending), tr("طلبات معلقة"), modifier = Modifier.weight(1f))
        }
        Spacer(Modifier.height(9.dp))
        Row(Modifier.fillMaxWidth().padding(horizontal = 17.dp), horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
            AdminStatCard(Icons.Outlined.InsertDriveFile, fmt(files), tr("الملفات"), modifier = Modifier.weight(1f))
            // Only the reports count overrides numberColor; the other three use the default.
            AdminStatCard(Icons.Outlined.ReportProblem, fmt(reports), tr("البلاغات"), numberColor = Red, modifier = Modifier.weight(1f))
        }

        Spacer(Modifier.height(13.dp))
        Text(
            tr("التوثيق والدفع المعلق"), Modifier.padding(horizontal = 17.dp),
            color = OliveDeep, fontSize = 16.sp, fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(8.dp))
        // One card and a 9dp spacer are emitted per item, in list order. An empty list shows only
        // the section title before the menu.
        items.forEach { ui ->
            val busy = busyId == ui.id
            // The lambdas capture ui, so the parent's callbacks receive the whole item and not
            // just a click event.
            AdminPendingCard(ui, busy, onApprove = { onApprove(ui) }, onReject = { onReject(ui) })
            Spacer(Modifier.height(9.dp))
        }

        Spacer(Modifier.height(4.dp))
        // The four menu callbacks are forwarded unchanged, and the menu sits below the pending
        // list, so a long list pushes it further down.
        AdminMenuCard(onUsers, onLibrary, onNotifications, onForceStop)
    }
}
