/*
 * Shows a status line above the list: a loading text while loading, otherwise the card count.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class LibraryLoadingLabel(
    private val loading: Boolean,
    private val cards: List<LibCard>,
) {
    @Composable operator fun invoke(scope: LazyItemScope) {
        // With loading false and 12 cards, the template's {n} becomes 12. While loading, the
        // loading text is shown even if cards exist.
        val s = if (loading) tr("جارٍ التحميل") else tr("{n} ملف").replace("{n}", cards.size.toString())
        Text(s, Modifier.padding(start = 16.dp, top = 6.dp, bottom = 4.dp), Color(0xFF7C8698), fontSize = 14.sp)
    }
}
