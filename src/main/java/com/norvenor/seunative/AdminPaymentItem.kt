/*
 * Renders one pending payment as a card with a summary line, the method and reference, and the
 * receipt image when a URL is known for its id. It also shows approve and reject buttons and an
 * editable rejection reason. Both buttons hand their work to runner together with a message.
 * Rejecting runs RejectPaymentAction through io with the item and the shared reason state, then
 * increments tick.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import org.json.JSONObject

/** المراجعة تتم بمعاينة الإيصال (الصورة كاملة) قبل القبول/الرفض. */
class AdminPaymentItem(
    private val items: List<JSONObject>,
    private val urls: MutableState<Map<String, String>>,
    private val runner: (suspend () -> Unit, String) -> Unit,
    private val tick: MutableIntState,
    private val why: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Index i must fall within items, or this throws.
        val x = items[i]
        SectionCard(Modifier.padding(vertical = 4.dp)) {
            // Any kind other than premium is labelled as verification, and any period other than
            // year is shown as a month.
            val kindLabel = if (str(x, "kind") == "premium") "Premium" else "توثيق"
            val per = if (str(x, "period") == "year") "سنة" else "شهر"
            Text("$kindLabel · $per · ${str(x, "amount_egp")} ج.م", fontWeight = FontWeight.Bold)
            Text("الطريقة: ${if (str(x, "method") == "vodafone") "فودافون كاش" else "إنستا باي"} · رقم العملية: ${str(x, "reference")}", fontSize = 13.sp)
            // The image is shown only when urls holds an entry for this payment's id; otherwise
            // the card has only text and buttons.
            urls.value[str(x, "id")]?.let {
                AsyncImage(
                    model = it, contentDescription = "إيصال",
                    modifier = Modifier.fillMaxWidth().heightIn(max = 280.dp),
                    contentScale = ContentScale.Fit,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(ApprovePaymentAction(runner, x, tick)) { Text("قبول") }
                OutlinedButton(
                    {
                        runner({
                            io(RejectPaymentAction(x, why))
                            // Runs inside the runner block after the reject call returns, so a
                            // call that throws leaves tick unchanged.
                            tick.intValue = tick.intValue + 1
                        }, "تم الرفض")
                    },
                ) { Text("رفض") }
            }
            // remember keeps one lambda across recompositions, and it writes to why, which this
            // instance shares across every index.
            val onWhy = remember { { v: String -> why.value = v } }
            Field(why.value, onWhy, "سبب الرفض (يظهر للطالب)")
        }
    }
}
