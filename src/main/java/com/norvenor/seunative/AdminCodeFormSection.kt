/*
 * Renders the code-issuing form: a kind selector, kind-specific inputs, shared fields, an error
 * line, the create button and the last issued code. All input lives in the passed-in MutableState
 * holders, which this composable only reads and writes. AdminCodeCreateClick reads the same
 * holders later to build the request.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.json.JSONObject

@Composable
internal fun ColumnScope.AdminCodeFormSection(
    msg: String,
    run: (suspend () -> Unit, String) -> Unit,
    isOwner: Boolean,
    kind: MutableState<String>,
    items: MutableState<List<JSONObject>>,
    itemId: MutableState<String>,
    days: MutableState<String>,
    uses: MutableState<String>,
    hours: MutableState<String>,
    note: MutableState<String>,
    last: MutableState<String>,
    tick: MutableIntState,
) {
    Text("إصدار كود جديد", fontWeight = FontWeight.Bold)
    // The premium option is appended only for owners, so non-owners see the item choice alone.
    Segmented(listOf<Pair<String, String>>("item" to "مادة مدفوعة").plus(if (isOwner) listOf<Pair<String, String>>("premium" to "Premium") else emptyList()), kind.value, { kind.value = it })
    if (kind.value == "item") {
        if (items.value.isEmpty()) {
            Text("ارفع مادة بخيار «مقفول بكود» أولًا.", fontSize = 12.sp)
        }
        // Each chip compares and stores the item's "id" through str, so only one item is selected
        // at a time. Clicking another chip replaces itemId.
        items.value.forEach { materialItem ->
            FilterChip(
                selected = itemId.value == str(materialItem, "id"),
                onClick = { itemId.value = str(materialItem, "id") },
                label = { Text(str(materialItem, "label")) },
            )
        }
    } else {
        Field(days.value, { days.value = it }, "عدد الأيام")
    }
    Field(uses.value, { uses.value = it }, "عدد مرات الاستخدام")
    Field(hours.value, { hours.value = it }, "صلاحية بالساعات (اختياري)")
    Field(note.value, { note.value = it }, "ملاحظة (اسم الطالب مثلًا)")
    ErrorLine(msg)
    // An item code needs a selected item; a premium code does not.
    val canCreate = kind.value != "item" || itemId.value.length > 0
    // Keyed on run only. The state holders stay the same objects, so the click keeps reading
    // current values without being rebuilt.
    val createClick = remember(run) {
        AdminCodeCreateClick(run, kind, itemId, days, uses, hours, note, last, tick)
    }
    PrimaryButton("إنشاء", canCreate, onClick = createClick)
    // last stays empty until a code is created, so this line appears only after the first success.
    if (last.value.length > 0) {
        Text(last.value + "  (انسخه الآن وأرسله للطالب)", fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}
