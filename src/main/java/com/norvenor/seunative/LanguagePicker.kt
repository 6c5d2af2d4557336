/*
 * Shows a stateless sheet for choosing one of AppLang.codes and confirming it. The caller owns the
 * draft selection. Tapping a row reports its code through onPick, and the row whose code equals
 * draft is highlighted. Save only invokes onSave, so the caller must apply the draft value it
 * tracked.
 */
package com.norvenor.seunative

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Language picker sheet: lists each of AppLang.codes with its flag.
 */
private val LANG_FLAGS = mapOf(
    "ar" to "🇪🇬",
    "en" to "🇬🇧",
    "de" to "🇩🇪",
    "it" to "🇮🇹",
    "tr" to "🇹🇷",
)

/**
 * The sheet never changes draft itself, so the highlight moves only after the caller passes a new
 * draft in response to onPick.
 */
@Composable
fun LanguageSheet(draft: String, onPick: (String) -> Unit, onSave: () -> Unit) {
    // The labels follow AppLang.current, not draft, and any code other than "ar" gets the English
    // text.
    val isAr = AppLang.current == "ar"
    val accent = Color(0xFFE11D2E)
    val subtle = Color(0xFF8A93A3)
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(top = 10.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
    ) {
        // This draws a small centred 44×4 dp rounded bar above the title.
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Box(Modifier.size(width = 44.dp, height = 4.dp).background(Color(0xFFE0E4EA), RoundedCornerShape(2.dp)))
        }
        Spacer(Modifier.height(14.dp))
        Text(if (isAr) "اللغة" else "Language", color = Navy, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text(
            if (isAr) "اختر لغة التطبيق التي تريد استخدامها" else "Choose the language you want the app to use",
            color = subtle, fontSize = 14.sp,
        )
        Spacer(Modifier.height(12.dp))

        // Rows appear in AppLang.codes order. If draft matches no code, no row is highlighted.
        AppLang.codes.forEach { code ->
            val selected = code == draft
            // Modifier order matters here. The 4 dp vertical padding comes first, so it stays
            // outside as a gap between rows. The background, border and clickable then cover the
            // whole bordered box, including the inner 14/11 dp padding. The selected tint uses the
            // same RGB as accent, with alpha 0x14 for the fill and 0x59 for the border.
            Row(
                Modifier.fillMaxWidth().padding(vertical = 4.dp)
                    .background(if (selected) Color(0x14E11D2E) else Color.White, RoundedCornerShape(14.dp))
                    .border(1.dp, if (selected) Color(0x59E11D2E) else Color(0xFFE3E7EE), RoundedCornerShape(14.dp))
                    .clickable { onPick(code) }
                    .padding(horizontal = 14.dp, vertical = 11.dp),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
            ) {
                // A code missing from LANG_FLAGS gets an empty flag slot but keeps the 12 dp
                // spacer.
                Text(LANG_FLAGS[code] ?: "", fontSize = 22.sp)
                Spacer(Modifier.width(12.dp))
                // This falls back to the raw code when AppLang.nativeNames lacks it. weight(1f)
                // pushes the indicator to the row's end.
                Text(
                    AppLang.nativeNames[code] ?: code,
                    color = Navy, fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                // Both branches draw a 24 dp circle, filled with a check when selected and
                // outlined otherwise, so every row keeps the same layout.
                if (selected) {
                    Box(Modifier.size(24.dp).background(accent, CircleShape), contentAlignment = Alignment.Center) {
                        Icon(Icons.Filled.Check, contentDescription = null, tint = Color.White, modifier = Modifier.size(15.dp))
                    }
                } else {
                    Box(Modifier.size(24.dp).border(1.5.dp, Color(0xFFD8DEE7), CircleShape))
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        // Save receives no argument, so onSave must read the value the caller kept from onPick.
        Button(
            onClick = onSave,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color.White),
        ) { Text(if (isAr) "حفظ" else "Save", fontSize = 17.sp, fontWeight = FontWeight.Bold, color = Color.White) }
    }
}
