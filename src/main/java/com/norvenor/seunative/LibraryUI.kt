/*
 * Builds the Compose pieces of a library listing: a search field, dropdown filter chips, file-type
 * thumbnails, status pills and lesson cards, plus libValues, which derives sorted filter options
 * from the card list. All data state belongs to the caller. The search text and each chip's value
 * are passed in, and changes come back only through onQ and onPick, so the parent must store them
 * and recompose. The only local state is each chip's menu open flag. LibraryCardView assembles
 * LibThumb, LibSmallChip and LibStatusPill, and chooses its action buttons from the card's free
 * and allowDownload flags. The list's tail follows the same look: the upload button for staff, the
 * access-code panel with the locked items, and the footer line.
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
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

// LibraryUI: شريط بحث + شرائح فلترة + بطاقات المكتبة.

private val libGold = Color(0xFFDFA63C)
/**
 * Declared internal rather than private, so code elsewhere in the module can reuse it; the other
 * palette values stay private to this file.
 */
internal val libInk = Color(0xFF14213D)
private val libGrey = Color(0xFF7C8698)
private val libLine = Color(0xFFE7EBF3)
private val libGreen = Color(0xFF1F8A4C)
private val libGreenBg = Color(0xFFDDF3E4)
private val libGoldBg = Color(0xFFF7E2AC)

/**
 * The field is controlled: it always shows q and reports each edit through onQ. If the caller does
 * not feed the new text back as q, typing appears to do nothing. BasicTextField has no placeholder
 * of its own, so the hint is drawn underneath it in the same Box.
 */
@Composable
fun LibrarySearchBar(q: String, onQ: (String) -> Unit, showCaret: Boolean = false) {
    // عند showCaret نرسم مؤشراً بصرياً عند الخانة البادئة.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            .heightIn(min = 48.dp)
            .background(Color.White, RoundedCornerShape(14.dp))
            .border(1.4.dp, libGold, RoundedCornerShape(14.dp))
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Outlined.Search, null, Modifier.size(20.dp), tint = libGrey)
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives this Box all the width left after the icon and spacer, so the field
        // never pushes the icon off the row.
        Box(Modifier.weight(1f)) {
            // Drawn first, so the bar sits behind the hint and the text field, pinned to the start
            // edge.
            if (showCaret) Box(Modifier.align(Alignment.CenterStart).width(1.5.dp)
                .height(24.dp).background(libInk)) // مؤشر بادئ
            // The hint shows only while q is empty. When the caret bar is shown, its 2dp start
            // padding moves it just past the 1.5dp bar.
            if (q.isEmpty()) Text(tr("ابحث باسم الدكتور أو المادة"),
                modifier = Modifier.padding(start = if (showCaret) 2.dp else 0.dp),
                color = Color(0xFF8A93A6), fontSize = 15.sp, maxLines = 1,
                overflow = TextOverflow.Ellipsis)
            // singleLine keeps Enter from adding newlines, so the row stays within its 48dp
            // minimum height.
            BasicTextField(value = q, onValueChange = onQ, singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("lib_search"),
                textStyle = TextStyle(color = libInk, fontSize = 15.sp),
                cursorBrush = SolidColor(Color(0xFFB5122A)))
        }
    }
}

// شريحة فلترة: قائمة منسدلة تختار قيمة، أو «الكل» لمسح الفلتر.
@Composable
fun LibraryFilterChip(label: String, value: String, values: List<String>, selected: Boolean = false, onPick: (String) -> Unit) {
    // Held per chip instance. It survives recomposition, but resets to closed when the chip leaves
    // the composition.
    var open by remember { mutableStateOf(false) }
    // Example: value "" with selected false gives a white chip showing label. Value "2" gives a
    // filled chip showing "2" in bold white. selected forces the filled look even when no value is
    // set.
    val active = value.isNotBlank() || selected
    Box {
        // The click handler covers the whole pill, padding included, so a tap anywhere on it opens
        // the menu.
        Row(Modifier.heightIn(min = 32.dp) // min-height لا ارتفاع ثابت
            .clickable { open = true }
            .background(if (active) Color(0xFFB5122A) else Color.White, RoundedCornerShape(50))
            .border(1.dp, if (active) Color(0xFFB5122A) else Color(0xFF9AA3B2), RoundedCornerShape(50))
            .padding(horizontal = 11.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(if (value.isNotBlank()) value else label, color = if (active) Color.White else libInk, fontSize = 14.sp,
                fontWeight = if (active) FontWeight.Bold else FontWeight.Normal, maxLines = 1)
        }
        // The menu is anchored to the surrounding Box. Tapping outside it calls onDismissRequest,
        // which closes it without calling onPick.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Passes an empty string, which makes value blank and clears the active styling unless
            // the caller also sets selected.
            DropdownMenuItem(text = { Text(tr("الكل")) }, onClick = { onPick(""); open = false })
            // Blank entries are dropped, but duplicates are not, so values should already be
            // distinct, as libValues returns them.
            values.filter { it.isNotBlank() }.forEach { v ->
                DropdownMenuItem(text = { Text(v) }, onClick = { onPick(v); open = false })
            }
        }
    }
}

// صورة البطاقة: أيقونة فيديو أو ملف PDF.
@Composable
fun LibThumb(video: Boolean, d: Int = 62) {
    // All inner sizes scale from d. At the card's 66: the inner tile is 66 × 0.55 = 36.3dp, the
    // triangle is 66 × 0.22 ≈ 14.5dp, and the PDF label is 66 / 4.1 ≈ 16.1sp.
    val w = d.toFloat()
    if (video) {
        Box(Modifier.size(w.dp).background(Color(0xFFDCE7FB), RoundedCornerShape(12.dp)), contentAlignment = Alignment.Center) {
            Box(Modifier.size((w * 0.55f).dp).background(Color(0xFF86A9E6), RoundedCornerShape(10.dp)), contentAlignment = Alignment.Center) {
                Canvas(Modifier.size((w * 0.22f).dp)) {
                    // The path runs from top-left to mid-right to bottom-left, drawing a
                    // right-pointing triangle that fills the canvas.
                    val path = Path().apply { moveTo(0f, 0f); lineTo(size.width, size.height * 0.5f); lineTo(0f, size.height); close() }
                    drawPath(path, Color.White)
                }
            }
        }
    } else {
        Box(Modifier.size(w.dp), contentAlignment = Alignment.Center) {
            Canvas(Modifier.fillMaxSize()) {
                // The outer rounded rectangle fills the whole canvas, which is d by d through
                // fillMaxSize.
                drawRoundRect(Brush.verticalGradient(listOf(Color(0xFFD8DAE0), Color(0xFF5B5E66))), cornerRadius = CornerRadius(12.dp.toPx()))
                // The inner rectangle is inset 12dp left and right and 11dp top and bottom, hence
                // the 24dp and 22dp subtracted from the size. At d = 66 it is 42dp wide and 44dp
                // tall.
                drawRoundRect(Brush.verticalGradient(listOf(Color(0xFFE1B674), Color(0xFF8B5E1E))),
                    topLeft = Offset(12.dp.toPx(), 11.dp.toPx()),
                    size = Size(size.width - 24.dp.toPx(), size.height - 22.dp.toPx()),
                    cornerRadius = CornerRadius(8.dp.toPx()))
            }
            // The label is drawn over the canvas because it comes later in the Box. It is centred,
            // and its 8dp top padding pushes it slightly below the middle.
            Text("PDF", modifier = Modifier.padding(top = 8.dp), color = Color(0xFFD0455C), fontSize = (w / 4.1f).sp, fontWeight = FontWeight.Bold)
        }
    }
}

// شارة الحالة (مجاني كحبة خضراء / بريميوم كبسولة ذهبية بقفل).
@Composable
fun LibStatusPill(free: Boolean) {
    // Only the free flag picks the background, text colour and whether the lock icon appears.
    Row(Modifier.background(if (free) libGreenBg else libGoldBg, RoundedCornerShape(50))
        .padding(horizontal = 10.dp, vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(tr(if (free) "مجاني" else "بريميوم"), color = if (free) libGreen else Color(0xFF6B5316),
            fontSize = 12.sp, fontWeight = FontWeight.Bold)
        // The lock uses the same colour as the premium text, so the two read as one unit.
        if (!free) { Spacer(Modifier.width(4.dp)); Icon(Icons.Outlined.Lock, null, Modifier.size(13.dp), tint = Color(0xFF6B5316)) }
    }
}

@Composable
private fun LibSmallChip(text: String) {
    // Returning early emits nothing. A card with only a year therefore shows a single chip, with
    // no empty pill and no extra gap.
    if (text.isBlank()) return
    Box(Modifier.background(Color(0xFFF1F3F8), RoundedCornerShape(50)).padding(horizontal = 9.dp, vertical = 2.dp)) {
        Text(text, color = Color(0xFF3C4658), fontSize = 12.sp, maxLines = 1)
    }
}

// بطاقة درس: صورة + عنوان/أستاذ + شارات السنة/الفصل + حالة + زر معاينة/تحميل.
@Composable
fun LibraryCardView(card: LibCard, onOpen: () -> Unit, onDownload: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
        .shadow(3.dp, RoundedCornerShape(14.dp), ambientColor = Color(0x33000000), spotColor = Color(0x33000000))
        .background(Color.White, RoundedCornerShape(14.dp))
        .border(1.dp, Color(0xFFC9CFDA), RoundedCornerShape(14.dp))
        .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically) {
        LibThumb(card.video, 66)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(card.title, color = Color(0xFF111827), fontSize = 17.sp, fontWeight = FontWeight.ExtraBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Blank parts are skipped before joining. Lecturer "A" with a blank faculty gives "A",
            // both set give "A - B", and both blank skip the line entirely.
            val sub = listOf(card.lecturer, card.faculty).filter { it.isNotBlank() }.joinToString(" - ")
            if (sub.isNotBlank()) Text(sub, color = Color(0xFF1F2937), fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The spacer and chip row are added only if at least one of year or term is set.
            // Otherwise the title block stays compact.
            if (card.year.isNotBlank() || card.term.isNotBlank()) {
                Spacer(Modifier.height(5.dp))
                // شارات السنة/الفصل
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Passes an empty string when the field is missing, relying on LibSmallChip to
                    // draw nothing for blank text.
                    LibSmallChip(if (card.year.isNotBlank()) tr("سنة") + " " + card.year else "")
                    LibSmallChip(if (card.term.isNotBlank()) tr("فصل") + " " + card.term else "")
                }
            }
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.End) {
            LibStatusPill(card.free)
            Spacer(Modifier.height(10.dp))
            // The buttons follow four cases. Free and downloadable shows only the 38dp download
            // box, with no button wired to onOpen. Free only shows the view button. Not free shows
            // the subscribe button with a lock. Not free and downloadable also gets the smaller
            // download box below.
            if (card.free && card.allowDownload)
                // مجاني + تحميل مسموح → وضعية تحميل (سهم فقط على زر إطاري صغير)
                Box(Modifier.size(38.dp).border(1.dp, libInk, RoundedCornerShape(9.dp))
                    .clickable { onDownload() }, contentAlignment = Alignment.Center) {
                    // Unlike the decorative icons elsewhere, this one has a content description,
                    // because it is the only content of a clickable box.
                    Icon(Icons.Outlined.Download, contentDescription = tr("تحميل"), modifier = Modifier.size(20.dp), tint = libInk)
                }
            else if (card.free)
                // مجاني بلا تحميل → «مُشاهَدة»
                OutlinedButton(onClick = onOpen, shape = RoundedCornerShape(10.dp),
                    border = BorderStroke(1.dp, libInk),
                    contentPadding = PaddingValues(horizontal = 16.dp), modifier = Modifier.height(36.dp)) {
                    // This button has wider horizontal padding than the subscribe button, since it
                    // holds text alone with no icon.
                    Text(tr("مُشاهَدة"), fontSize = 13.sp)
                }
            else {
                // بريميوم → «اشترك» بقفل صغير
                OutlinedButton(onClick = onOpen, shape = RoundedCornerShape(10.dp),
                    border = BorderStroke(1.dp, libInk),
                    contentPadding = PaddingValues(horizontal = 12.dp), modifier = Modifier.height(36.dp)) {
                    // The text, spacer and lock sit side by side in the button's content row, so
                    // the lock follows the text in reading order.
                    Text(tr("اشترك"), fontSize = 13.sp); Spacer(Modifier.width(4.dp))
                    Icon(Icons.Outlined.Lock, contentDescription = null, modifier = Modifier.size(16.dp), tint = libInk)
                }
            }
            // بريميوم مع تحميل مسموح → زر تحميل إطاري مستقل أسفل زر القفل
            if (card.allowDownload && !card.free) {
                // The gap separates this box from the subscribe button above it in the same
                // end-aligned column.
                Spacer(Modifier.height(6.dp))
                // At 34dp this box is smaller than the 38dp download box used for free cards,
                // keeping it secondary to the subscribe button.
                Box(Modifier.size(34.dp).border(1.dp, libInk, RoundedCornerShape(9.dp))
                    .clickable { onDownload() }, contentAlignment = Alignment.Center) {
                    Icon(Icons.Outlined.Download, contentDescription = tr("تحميل"), modifier = Modifier.size(19.dp), tint = libInk)
                }
            }
        }
    }
}

// قيم فريدة مرتّبة لفلتر معيّن (تُستبعد الفارغة).
fun libValues(items: List<LibCard>, pick: (LibCard) -> String): List<String> =
    items.map(pick).filter { it.isNotBlank() }.distinct().sorted()

// زر رفع ملف للمكتبة (للمالك وللمسؤول المسموح له بالرفع).
@Composable
fun LibUploadButton(onUpload: () -> Unit) {
    OutlinedButton(onClick = onUpload, shape = RoundedCornerShape(10.dp), border = BorderStroke(1.dp, libInk),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).height(44.dp)) {
        Icon(Icons.Outlined.CloudUpload, null, Modifier.size(20.dp), tint = libInk)
        Spacer(Modifier.width(8.dp))
        Text(tr("رفع ملف للمكتبة"), color = libInk, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

// لوحة كود الوصول: المواد المقفولة + خانة الكود + زر التفعيل + رسالة النتيجة.
@Composable
fun LibInfoPanel(info: String, locked: List<JSONObject>, code: String, onCode: (String) -> Unit, onRedeem: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
        .background(Color.White, RoundedCornerShape(14.dp))
        .border(1.dp, libLine, RoundedCornerShape(14.dp))
        .padding(12.dp)) {
        Text(tr("لديك كود وصول؟"), color = libInk, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // Each locked item is one line with a small lock, so the student sees what a code opens.
        locked.forEach { o ->
            Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Lock, null, Modifier.size(14.dp), tint = libGrey)
                Spacer(Modifier.width(6.dp))
                Text(o.optString("title"), color = libGrey, fontSize = 13.sp, maxLines = 1)
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f).heightIn(min = 40.dp).border(1.dp, libGold, RoundedCornerShape(10.dp))
                .padding(horizontal = 10.dp), contentAlignment = Alignment.CenterStart) {
                if (code.isEmpty()) Text(tr("أدخل الكود"), color = Color(0xFF8A93A6), fontSize = 14.sp)
                BasicTextField(value = code, onValueChange = onCode, singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("lib_code"),
                    textStyle = TextStyle(color = libInk, fontSize = 14.sp))
            }
            Spacer(Modifier.width(8.dp))
            OutlinedButton(onClick = onRedeem, shape = RoundedCornerShape(10.dp), border = BorderStroke(1.dp, libInk),
                modifier = Modifier.height(40.dp)) { Text(tr("تفعيل"), color = libInk, fontSize = 13.sp) }
        }
        // Blank until a redeem attempt reports its outcome.
        if (info.isNotBlank()) Text(tr(info), Modifier.padding(top = 6.dp), color = libInk, fontSize = 13.sp)
    }
}

@Composable
fun LibFooter() {
    Text(tr("تم تصميم التطبيق بواسطة Sam Rivers"), Modifier.fillMaxWidth().padding(vertical = 10.dp),
        color = Color(0xFF8A9098), fontSize = 12.sp, textAlign = TextAlign.Center)
}
