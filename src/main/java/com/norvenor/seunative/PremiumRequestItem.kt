/*
 * Adds one card per premium request to a lazy list, each showing the request's note and two
 * buttons that approve or reject it. Both buttons pass runAction a suspend block and a message;
 * the block sends decide_premium with the request's id and an approve flag, then increments tick.
 * Since tick is Compose int state, anything reading it recomposes after each decision.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.json.JSONObject

internal fun LazyListScope.premiumRequestItems(
    items: List<JSONObject>,
    runAction: (suspend () -> Unit, String) -> Unit,
    tick: MutableIntState,
) = items(items) { request ->
    SectionCard(Modifier.padding(horizontal = 0.dp, vertical = 4.dp)) {
        // A blank note shows a fixed fallback label instead of empty text.
        Text(request.str("note").ifBlank { "بدون ملاحظة" })
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Button(
                onClick = {
                    runAction({
                        io { Sb.rpc("decide_premium", JSONObject().put("req", request.str("id")).put("approve", true)) }
                        tick.intValue++
                    }, "تم التفعيل 30 يوم")
                },
            ) { Text("تفعيل", maxLines = 1) }
            OutlinedButton(
                onClick = {
                    runAction({
                        // This is the same call as approval, differing only in approve being
                        // false.
                        io { Sb.rpc("decide_premium", JSONObject().put("req", request.str("id")).put("approve", false)) }
                        tick.intValue++
                    }, "تم الرفض")
                },
            ) { Text("رفض", maxLines = 1) }
        }
    }
}
