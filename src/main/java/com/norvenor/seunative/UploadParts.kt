/*
 * Composable building blocks for an upload form: a shared white card, text and dropdown fields, a
 * free/paid access selector with an activation-code row, a dashed pick box with an upload progress
 * bar, a header and a submit button. Every widget except the dropdown is stateless. Values come in
 * as parameters and edits leave through callbacks, so the caller owns the form state and must pass
 * updated values back for anything to change on screen. The dropdown's open flag is the only state
 * held here. The two colour tokens below are shared by all the widgets.
 */
package com.norvenor.seunative

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── "رفع ملف للمكتبة" screen — visual chrome and reusable field widgets.

// Design tokens
private val UploadInk = Color(0xFF141B2E)
/**
 * Lbl colours the small caption above each field, while UploadInk colours entered values, icons and
 * headings.
 */
private val Lbl = Color(0xFF3B4150)

/** White rounded panel shared by every input on the screen. */
@Composable
private fun FieldCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // Modifier order matters here: the shadow is applied before the clip so it draws outside the
    // rounded shape, and the white background comes after the clip so the fill gets rounded
    // corners. The click handler is attached only when onClick is given, so plain text cards get
    // no ripple. The inner padding comes last, so the whole card, padding included, is the tap
    // target.
    Column(
        modifier = modifier
            .shadow(4.dp, RoundedCornerShape(14.dp))
            .clip(RoundedCornerShape(14.dp))
            .background(Color.White)
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
            .padding(horizontal = 14.dp, vertical = 4.dp),
        content = content
    )
}

/** Editable text card with a small grey label on top. */
@Composable
fun UploadTextCard(
    label: String,
    value: String,
    onChange: (String) -> Unit
) {
    // The caller's padding is placed ahead of FieldCard's shadow, so it acts as an outer margin
    // between stacked cards and the screen edge.
    FieldCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
    ) {
        Text(label, color = Lbl, fontSize = 14.sp)
        // The field is fully controlled: it always shows value and only reports edits through
        // onChange, so if the caller ignores the callback, typing has no visible effect.
        BasicTextField(
            value = value,
            onValueChange = onChange,
            modifier = Modifier.fillMaxWidth().testTag(label),
            textStyle = TextStyle(color = UploadInk, fontSize = 17.sp),
            singleLine = true,
            cursorBrush = SolidColor(UploadInk)
        )
    }
}

/**
 * Dropdown-style card (native DropdownMenu).
 * With no options it becomes a free-text field.
 */
@Composable
fun UploadDropCard(
    label: String,
    value: String,
    options: List<String>,
    modifier: Modifier = Modifier,
    onChange: (String) -> Unit
) {
    // The open flag is remembered for this card. It is set by a tap and cleared either by
    // dismissing the menu or by picking an item.
    val open = remember { mutableStateOf(false) }
    // The Box wraps both the card and the menu so that the DropdownMenu is anchored to the card's
    // position.
    Box(modifier) {
        // The tap only opens the menu when there are options; with an empty list the card falls
        // back to a plain editable field.
        FieldCard(
            modifier = Modifier.fillMaxWidth(),
            onClick = { if (options.isNotEmpty()) open.value = true }
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(label, color = Lbl, fontSize = 14.sp)
                    // Example: with options ["A","B"] the value is read-only text and can change
                    // only through the menu, whereas with an empty list the user types the value
                    // directly.
                    if (options.isEmpty()) {
                        BasicTextField(
                            value = value,
                            onValueChange = onChange,
                            textStyle = TextStyle(color = UploadInk, fontSize = 17.sp, fontWeight = FontWeight.Medium),
                            singleLine = true,
                            cursorBrush = SolidColor(UploadInk)
                        )
                    } else {
                        Text(
                            value, color = UploadInk,
                            fontSize = 17.sp, fontWeight = FontWeight.Medium, maxLines = 1
                        )
                    }
                }
                // The arrow icon is drawn in both modes, including the free-text fallback.
                Icon(Icons.Filled.KeyboardArrowDown, null, modifier = Modifier.size(26.dp), tint = UploadInk)
            }
        }
        // Picking "B" calls onChange("B") and closes the menu, but the text still shows the old
        // value until the caller passes "B" back in.
        DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
            // Each item reports its own string, so duplicate entries in options are
            // indistinguishable to the caller.
            options.forEach { v ->
                DropdownMenuItem(
                    text = { Text(v) },
                    onClick = { onChange(v); open.value = false }
                )
            }
        }
    }
}

/** Access-type card: free/paid two-option selector + activation-code row. */
@Composable
fun UploadAccessCard(
    paid: Boolean,
    onPaid: (Boolean) -> Unit,
    code: String,
    canGenerate: Boolean,
    onGenerate: () -> Unit,
    codePlaceholder: String
) {
    FieldCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
    ) {
        Row(
            modifier = Modifier.padding(top = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                tr("نوع الوصول"), modifier = Modifier.weight(1f),
                color = UploadInk, fontSize = 20.sp
            )
            // The two segments form one pill. Whichever segment matches paid gets the UsersOlive
            // fill and white text, and the other stays transparent.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xFFEFF2E8))
                    .border(1.dp, Color(0xFFB9C0A8), RoundedCornerShape(20.dp))
                    .padding(3.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Tapping a segment only calls onPaid. The highlight moves when the caller
                // recomposes with the new paid value, and tapping the segment that is already
                // selected reports the same value again.
                Text(
                    tr("مجاني") + " /",
                    modifier = Modifier
                        .clip(RoundedCornerShape(18.dp))
                        .background(if (!paid) UsersOlive else Color.Transparent)
                        .clickable { onPaid(false) }
                        .padding(horizontal = 14.dp, vertical = 5.dp),
                    color = if (!paid) Color.White else UploadInk,
                    fontSize = 17.sp
                )
                Text(
                    tr("مدفوع"),
                    modifier = Modifier
                        .clip(RoundedCornerShape(18.dp))
                        .background(if (paid) UsersOlive else Color.Transparent)
                        .clickable { onPaid(true) }
                        .padding(horizontal = 14.dp, vertical = 5.dp),
                    color = if (paid) Color.White else UploadInk,
                    fontSize = 17.sp
                )
            }
        }
        // The code row is shown only in paid mode. Switching to free just hides it, and code
        // itself is left to the caller.
        if (paid) {
            Spacer(Modifier.height(6.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFFF1F2EC))
                        .border(1.dp, Color(0xFFC9CDBE), RoundedCornerShape(8.dp))
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    Text(tr("كود التفعيل"), color = Lbl, fontSize = 15.sp)
                    // A blank check is used, so a code made only of spaces still shows
                    // codePlaceholder in grey.
                    Text(
                        if (code.isNotBlank()) code else codePlaceholder,
                        color = if (code.isBlank()) Color(0xFF8A9098) else UploadInk,
                        fontSize = 17.sp,
                        maxLines = 1
                    )
                }
                // Whether the button is enabled depends solely on canGenerate; the card applies no
                // further check before calling onGenerate.
                OutlinedButton(
                    onClick = onGenerate,
                    modifier = Modifier.height(46.dp),
                    enabled = canGenerate,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = UsersOlive),
                    border = BorderStroke(2.dp, UsersOlive)
                ) {
                    Text("إنشاء", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(6.dp))
        }
    }
}

/**
 * Dashed upload/pick box. Shows a progress bar while an upload runs.
 * [progress] null = idle (pick button), otherwise the upload fraction 0..1.
 */
@Composable
fun UploadPickBox(
    label: String,
    progress: Float?,
    progressLabel: String,
    onClick: () -> Unit
) {
    // dash is the colour of the dashed outline drawn behind the box.
    val dash = Color(0xFF5A6446)
    // The clip comes before clickable, so the ripple follows the rounded corners. drawBehind
    // paints the dashed border beneath the content, and the final padding keeps the content clear
    // of it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(16.dp))
            .clickable { onClick() }
            .drawBehind {
                // The dash pattern of 14 on and 10 off is in raw pixels rather than dp, so dashes
                // look shorter on denser screens.
                drawRoundRect(
                    color = dash,
                    cornerRadius = CornerRadius(16.dp.toPx()),
                    style = Stroke(
                        width = 2.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(14f, 10f))
                    )
                )
            }
            .padding(horizontal = 20.dp, vertical = 14.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Outlined.CloudUpload, null, modifier = Modifier.size(30.dp),
                tint = UploadInk
            )
            Spacer(Modifier.width(10.dp))
            Text(label, color = UploadInk, fontSize = 17.sp, maxLines = 1)
        }
        // A null progress means idle, and only the icon-and-label row is shown.
        if (progress != null) {
            Spacer(Modifier.height(14.dp))
            // The Box stacks its children: the pale track, then the red fill, then the text row
            // drawn on top.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(32.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0xFFE9C8CC))
            ) {
                // The fill width is clamped to between 4% and 100% of the track. For example, 0.0
                // still shows a 4% sliver, 0.5 fills half, and 1.3 fills the whole track.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(progress.coerceIn(0.04f, 1f))
                        .fillMaxHeight()
                        .background(UsersRed)
                )
                // progressLabel takes the leftover width and is centred in it, while the
                // percentage sits at the row's end.
                Row(
                    modifier = Modifier.fillMaxSize().padding(horizontal = 18.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        progressLabel, modifier = Modifier.weight(1f),
                        color = Color.White, fontSize = 15.sp, textAlign = TextAlign.Center
                    )
                    // The percentage uses the unclamped progress and truncates toward zero: 0.456
                    // shows 45%, and 0.0 shows 0% even though the bar shows a sliver.
                    Text(
                        "${(progress * 100).toInt()}%",
                        color = Color.White, fontSize = 15.sp
                    )
                }
            }
        }
    }
}

/** Header: back + bell/gear, then the title row with the "مسؤول" chip + mini logo. */
@Composable
fun UploadHeader(
    bellBadge: Int,
    onBack: () -> Unit,
    onBell: () -> Unit,
    onGear: () -> Unit
) {
    Column {
        // Back, bell and gear, along with the badge count, are passed straight through to
        // SettingsHeader. The screen title is drawn in the row below instead.
        SettingsHeader("", bellBadge, onBack, onBell, onGear)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 14.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                tr("رفع ملف للمكتبة"), color = UsersTitle, fontSize = 25.sp,
                fontWeight = FontWeight.ExtraBold, maxLines = 1
            )
            Spacer(Modifier.width(8.dp))
            // This is a fixed green chip beside the title; it takes no parameter and is always
            // shown.
            Text(
                tr("مسؤول"),
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color(0xFF3FA55F))
                    .padding(horizontal = 9.dp, vertical = 2.dp),
                color = Color.White, fontSize = 14.sp
            )
            // The weighted spacer takes all the remaining width, which pushes the logo to the far
            // end of the row.
            Spacer(Modifier.weight(1f))
            BrandLogo(48)
        }
    }
}

/** Full-width action button. Olive style, can be disabled. */
@Composable
fun UploadSubmit(text: String, enabled: Boolean, onClick: () -> Unit) {
    // When enabled is false the Button ignores taps and shows its default disabled colours instead
    // of the olive ones.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .height(56.dp),
        enabled = enabled,
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = UsersOlive, contentColor = Color.White
        )
    ) { Text(text, fontSize = 20.sp, fontWeight = FontWeight.Bold) }
}
