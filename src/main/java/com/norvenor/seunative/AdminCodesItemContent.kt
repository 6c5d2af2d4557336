/*
 * Draws one admin code row in a lazy list, building its text from the JSON row's fields. While the
 * row is active, its button runs the revoke call through the supplied runner and then increments
 * the shared tick.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

// One code row: code, kind, usage and state, with a revoke button while the code is active.
class AdminCodesItemContent(
    private val items: List<JSONObject>,
    private val run: (suspend () -> Unit, String) -> Unit,
    private val tick: MutableIntState,
) {
    @Composable
        
        fun LazyItemScope.Item(index: Int) {
            // The index must lie within items, or the list lookup throws.
            val x = items[index]
            SectionCard(modifier = Modifier.padding(vertical = 4.dp)) {
                Text(str(x, "code"), fontWeight = FontWeight.Bold)
                // The premium branch shows the day count, and any other kind gets the library-item
                // label. Missing numbers read as 0 through optInt, so 3 uses of 10 shows 3/10.
                Text((if (str(x, "kind") == "premium") "Premium ${x.optInt("premium_days")} يوم" else "مادة مكتبة") +
                    " | ${x.optInt("uses")}/${x.optInt("max_uses")} | " + (if (x.optBoolean("active")) "فعّال" else "ملغي"), fontSize = 12.sp)
                // optBoolean yields false when active is absent, so such rows show the cancelled
                // label with no button.
                if (x.optBoolean("active")) {
                    // The tick increment follows the io block inside the suspend lambda, so
                    // anything keyed on tick changes only after revoke_code is called with the
                    // row's id.
                    OutlinedButton(onClick = { run({ io { Sb.rpc("revoke_code", JSONObject().put("cid", str(x, "id"))) }; tick.intValue++ }, "تم الإلغاء") }) { Text("إلغاء", color = Color(0xFFC62828)) }
                }
            }
        }
}
