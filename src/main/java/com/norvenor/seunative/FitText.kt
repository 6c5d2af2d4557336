/*
 * Draws text on one line that starts at the requested size and shrinks until it fits. Each layout
 * pass reports overflow through onTextLayout, which lowers the remembered font state. That change
 * triggers another layout, and this repeats until the line fits or minSize is reached.
 */
package com.norvenor.seunative

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

@Composable
fun FitText(
    text: String,
    size: Float,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    weight: FontWeight? = null,
    family: FontFamily? = null,
    align: TextAlign? = null,
    minSize: Float = 12f,
) {
    // Keyed on text and size so that a new string or requested size restarts at full size. For
    // example, size 16 with minSize 12 allows at most eight half-sp shrink passes.
    var font by remember(text, size) { mutableFloatStateOf(size) }
    // With softWrap off and maxLines 1, a line that is too long shows up as hasVisualOverflow
    // instead of wrapping.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = font.sp,
        fontWeight = weight,
        fontFamily = family,
        textAlign = align,
        softWrap = false,
        maxLines = 1,
        // Shrink the font in half-sp steps while the single line overflows, down to minSize.
        onTextLayout = { if (it.hasVisualOverflow && font > minSize) font = (font - 0.5f).coerceAtLeast(minSize) },
    )
}
