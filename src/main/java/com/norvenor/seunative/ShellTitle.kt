/*
 * Composes the header title: with a page pushed it shows the given title, otherwise the selected
 * tab picks the label.
 */
package com.norvenor.seunative

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class ShellTitle(
    private val top: Page?,
    private val title: String,
    private val tabState: MutableIntState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // tr() wraps the chosen title; the brand name is the fallback when no section title applies.
        val raw = if (top != null) title else when (tabState.intValue) { 0 -> "الدردشة"; 3 -> "المكتبة"; else -> "StudyNest" }
        // For example, with no pushed page and tab 1 selected, the brand name is passed to tr.
        Text(tr(raw), color = Navy, fontSize = 20.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}
