/*
 * Draws the pieces of a chat list: a vector seal badge, a search field with a new-chat button, one
 * chat row, and a row divider, plus a helper that formats a row's timestamp. MessageRow chooses
 * badge, accent and trailing column from the flags on its ChatRowUi and draws the badge with
 * SealBadge. Every text picks its font through fm. fm returns null when AppLang.current is "ar",
 * which leaves the font to the text style default, and returns InterFamily otherwise. The glyphs
 * are drawn on Canvas from fractions of the canvas size, so they scale with the size they are
 * given.
 */
package com.norvenor.seunative

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.NotificationsOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Maps four Inter weights to font resources, so a text's fontWeight (Normal, Medium, SemiBold or
 * Bold) selects the matching file.
 */
val InterFamily = FontFamily(
    Font(R.font.inter_400, FontWeight.Normal),
    Font(R.font.inter_500, FontWeight.Medium),
    Font(R.font.inter_600, FontWeight.SemiBold),
    Font(R.font.inter_700, FontWeight.Bold),
)

// Row text colors (title / subtitle)
private val RowInk = Color(0xFF111A2E)
private val RowSub = Color(0xFF3F4756)

// Verified / unread crimson seal
internal val SealRed = Color(0xFFC4143A)

private val Olive = Color(0xFF8B8A2C) // AI row accent

// System font (not Inter) for Arabic
private val fm: FontFamily? get() = if (AppLang.current == "ar") null else InterFamily

// 8-lobe petal "seal" with an optional center (white check or light sparkle).
@Composable
fun SealBadge(color: Color, sparkle: Boolean = false, size: Int = 24) {
    // Modifier.size makes the canvas square, which the checkmark relies on when it takes y
    // positions from the width through h.
    Canvas(Modifier.size(size.dp)) {
        val w = this.size.width
        val c = Offset(w / 2f, this.size.height / 2f)
        val rOut = w / 2f
        // Traces the outline as a polar curve whose radius is modulated by cos(8t), giving eight
        // lobes. At t = 0 the radius is the full r, and at t = π/8 cos(π) = -1 gives 0.83r, so the
        // dips are 17% shallower than the tips.
        fun star(r: Float): Path {
            val path = Path()
            val steps = 160
            // The loop runs 161 points from 0 through steps inclusive, so the last point lands
            // back on the first before close().
            for (i in 0..steps) {
                val t = (i.toDouble() / steps) * 2.0 * Math.PI
                val rr = r * (0.915f + 0.085f * kotlin.math.cos(8.0 * t).toFloat())
                val x = c.x + rr * kotlin.math.cos(t).toFloat()
                val y = c.y + rr * kotlin.math.sin(t).toFloat()
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            path.close()
            return path
        }
        drawPath(star(rOut), color)
        if (sparkle) {
            // d is the reach of the four sparkle tips from the center, and t sets control points
            // close to the center, so each quadratic edge bows inward and forms a four-point star.
            val d = w * 0.26f
            val t = w * 0.07f
            val p = Path().apply {
                moveTo(c.x, c.y - d)
                quadraticBezierTo(c.x + t, c.y - t, c.x + d, c.y)
                quadraticBezierTo(c.x + t, c.y + t, c.x, c.y + d)
                quadraticBezierTo(c.x - t, c.y + t, c.x - d, c.y)
                quadraticBezierTo(c.x - t, c.y - t, c.x, c.y - d)
                close()
            }
            drawPath(p, Color(0xFFF4F4DC))
        } else {
            // The checkmark polyline runs from a left point, down to a low middle point, then up
            // to the right, with y fractions applied to the width through h.
            val ck = Path().apply {
                moveTo(0.30f * w, h(w, 0.52f))
                lineTo(0.45f * w, h(w, 0.66f))
                lineTo(0.72f * w, h(w, 0.36f))
            }
            // The stroke width scales with the badge, so a 20dp badge gets about a 2.1dp stroke.
            // Round caps and joins soften the check's ends and corner.
            drawPath(ck, Color.White, style = Stroke(width = w * 0.105f, cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
    }
}

// MARK: - Search + compose bar
@Composable
fun MessagesSearchBar(query: String, onQuery: (String) -> Unit, onNew: () -> Unit, preview: Boolean = false) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Row(
            Modifier.weight(1f).height(40.dp).clip(RoundedCornerShape(14.dp))
                .background(Color.White)
                .border(BorderStroke(1.dp, Color(0xFFD5DAE3)), RoundedCornerShape(14.dp))
                .padding(start = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // magnifier
            Canvas(Modifier.size(26.dp)) {
                // The lens circle sits slightly up and left of center. The handle starts at 0.72r
                // along each axis, roughly the 45° point on the rim, and runs out toward the
                // lower-right corner.
                val r = size.width * 0.28f
                val c = Offset(size.width * 0.45f, size.height * 0.45f)
                drawCircle(RowSub, radius = r, center = c, style = Stroke(width = 1.6.dp.toPx()))
                drawLine(RowSub, Offset(c.x + r * 0.72f, c.y + r * 0.72f), Offset(size.width * 0.82f, size.height * 0.82f), 1.6.dp.toPx(), StrokeCap.Round)
            }
            Spacer(Modifier.width(9.dp))
            Box(Modifier.weight(1f)) {
                // The placeholder and the text field are stacked in one Box. The placeholder shows
                // only while the query is empty. In preview no field is composed, so only the
                // placeholder is drawn and nothing can be typed.
                if (query.isEmpty() || preview) Text("بحث في المحادثات...", color = Color(0xFF7A8290), fontSize = 14.7.sp, fontFamily = fm, maxLines = 1)
                if (!preview) BasicTextField(
                    value = query, onValueChange = onQuery,
                    textStyle = TextStyle(color = RowInk, fontSize = 14.7.sp, fontFamily = fm),
                    singleLine = true, modifier = Modifier.fillMaxWidth().testTag("chat_search"),
                )
            }
        }
        // A 48dp tap target wraps a 34dp drawing. The semantics block sets its traversal group,
        // traversal index and spoken label.
        Box(
            Modifier.size(48.dp)
                .semantics(mergeDescendants = false) {
                    isTraversalGroup = true
                    traversalIndex = 0.1f
                    contentDescription = tr("محادثة جديدة")
                }
                .clickable { onNew() },
            contentAlignment = Alignment.Center,
        ) {
            Canvas(Modifier.size(34.dp)) {
                val cx = size.width / 2f; val cy = size.height / 2f
                // The 17dp radius exactly fills the 34dp canvas. Each plus arm spans 6.5dp either
                // side of center, so 13dp in total.
                drawCircle(RowInk, radius = 17.dp.toPx())
                drawLine(Color.White, Offset(cx - 6.5f.dp.toPx(), cy), Offset(cx + 6.5f.dp.toPx(), cy), 2.2f.dp.toPx(), StrokeCap.Round)
                drawLine(Color.White, Offset(cx, cy - 6.5f.dp.toPx()), Offset(cx, cy + 6.5f.dp.toPx()), 2.2f.dp.toPx(), StrokeCap.Round)
            }
        }
    }
}

// MARK: - Row (81dp)
@Composable
fun MessageRow(r: ChatRowUi, onClick: () -> Unit = {}) {
    Row(
        Modifier.fillMaxWidth().clickable { onClick() }.padding(horizontal = 16.dp).height(81.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 60dp avatar slot shows either the olive "MD" circle for AI rows or Avatar, with an
        // optional presence dot layered on top.
        Box(Modifier.size(60.dp)) {
            if (r.ai) {
                Box(Modifier.fillMaxSize().clip(CircleShape).background(Olive), contentAlignment = Alignment.Center) {
                    Text("MD", color = Color(0xFFF7F8EE), fontSize = 24.sp, fontWeight = FontWeight.Medium, fontFamily = fm)
                }
            } else {
                Avatar(r.avatar, r.title, 60)
            }
            if (r.online) {
                // White fill, then 2dp padding, then green fill gives a 13dp green dot inside a
                // 2dp white ring. The -1dp offset pulls it just inside the avatar's bottom-end
                // corner.
                Box(
                    Modifier.align(Alignment.BottomEnd).offset((-1).dp, (-1).dp).size(17.dp).clip(CircleShape)
                        .background(Color.White).padding(2.dp).clip(CircleShape).background(Color(0xFF22B25A)),
                )
            }
        }
        Spacer(Modifier.width(17.dp))
        Column(Modifier.weight(1f)) {
            Box(Modifier.fillMaxWidth()) {
                // On AI rows the title row leaves 56dp at the end, so the title cannot run under
                // the "MD AI" chip aligned to CenterEnd in the same Box.
                Row(Modifier.fillMaxWidth().padding(end = if (r.ai) 56.dp else 0.dp), verticalAlignment = Alignment.CenterVertically) {
                    // weight with fill = false lets a long title shrink and ellipsize while the
                    // badge after it stays visible. A short title takes only its own width.
                    Text(r.title, color = RowInk, fontSize = 16.7.sp, fontWeight = FontWeight.SemiBold, fontFamily = fm, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false))
                    // Only one badge is shown, checked in order: AI sparkle, then premium, then
                    // verified.
                    if (r.ai) { Spacer(Modifier.width(6.dp)); SealBadge(Olive, sparkle = true, size = 20) }
                    else if (r.premium) { Spacer(Modifier.width(6.dp)); SealBadge(Gold, size = 20) }
                    else if (r.verified) { Spacer(Modifier.width(6.dp)); SealBadge(SealRed, size = 20) }
                }
                if (r.ai) Box(
                    Modifier.align(Alignment.CenterEnd).clip(RoundedCornerShape(8.dp)).background(Color(0xFFE5E4C8)).padding(horizontal = 7.dp, vertical = 2.dp),
                    contentAlignment = Alignment.TopStart,
                ) { Text("MD AI", color = Color(0xFF6E6D22), fontSize = 11.sp, fontWeight = FontWeight.Medium, fontFamily = fm) }
            }
            Spacer(Modifier.height(2.dp))
            Text(
                r.preview, color = RowSub,
                fontSize = if (r.ai) 13.2.sp else 12.8.sp,
                fontFamily = fm, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        // AI rows have no trailing column, so they show no time, mute icon or unread count.
        if (!r.ai) {
            Spacer(Modifier.width(8.dp))
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(5.dp)) {
                Text(r.time, color = RowInk, fontSize = 12.3.sp, fontFamily = fm)
                if (r.muted) Icon(Icons.Outlined.NotificationsOff, contentDescription = tr("مكتومة"), tint = RowSub, modifier = Modifier.size(16.dp))
                // Muted chat shows no unread count
                if (!r.muted && r.unread > 0L) {
                    // The minimum 21dp square keeps a one-digit count a circle. Longer counts
                    // widen the box, and CircleShape then rounds it into a pill.
                    Box(Modifier.defaultMinSize(21.dp, 21.dp).clip(CircleShape).background(SealRed).padding(horizontal = 6.dp), contentAlignment = Alignment.Center) {
                        Text("${r.unread}", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                    }
                }
            }
        }
    }
}

// Time label for a chat row: time of day for today, translated relative time otherwise; empty if the ISO string can't be parsed.
fun chatTime(iso: String): String = try {
    // The instant is moved into the device zone before its date is compared with LocalDate.now(),
    // which also uses the device zone. So "today" means the local calendar day, not the sender's.
    val dt = OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault())
    val today = LocalDate.now()
    // Locale.ENGLISH fixes the digits and the AM/PM marker; a local 14:05 becomes "2:05 PM". Older
    // times go to timeAgo, whose result is passed through tr. A parse failure, or any exception
    // from those calls, yields an empty string.
    if (dt.toLocalDate() == today) {
        // time of day for today's messages
        DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH).format(dt)
    } else {
        // relative time, translated
        tr(timeAgo(iso))
    }
} catch (e: Exception) { "" }

@Composable
fun MessagesDivider() {
    // The 89dp start inset keeps the line clear of the avatar column.
    Box(Modifier.fillMaxWidth().padding(start = 89.dp).height(0.8.dp).background(Color(0xFFD5DAE3)))
}

/**
 * Scales the width by a fraction; SealBadge uses it for y coordinates, which matches only because
 * the canvas is square.
 */
private fun h(w: Float, f: Float): Float = w * f
