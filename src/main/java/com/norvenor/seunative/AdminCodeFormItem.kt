/*
 * Lets the code form be one entry of a lazy list by wrapping AdminCodeFormSection in a SectionCard
 * and forwarding every argument unchanged.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

@Composable
internal fun LazyItemScope.AdminCodeFormItem(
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
    SectionCard {
        // Arguments are positional, so their order must match AdminCodeFormSection's parameters.
        // Swapping same-typed states such as days and uses would still compile and mix them up.
        AdminCodeFormSection(
            msg,
            run,
            isOwner,
            kind,
            items,
            itemId,
            days,
            uses,
            hours,
            note,
            last,
            tick,
        )
    }
}
