/*
 * Builds a JSON request from the admin form's text states, sends it through create_access_code, and
 * stores the returned code in last while incrementing tick.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

// Sends the new code request and shows the returned code, unquoted.
internal suspend fun createAdminCode(
    kind: MutableState<String>, itemId: MutableState<String>,
    days: MutableState<String>, uses: MutableState<String>,
    hours: MutableState<String>, note: MutableState<String>,
    last: MutableState<String>, tick: MutableIntState,
) {
    val res = io {
        // Fields that don't apply to the chosen kind go out as JSON null, and bad numbers fall
        // back. For example, uses "abc" becomes 1, and blank days on premium becomes 30.
        CreateAccessCodeCall(JSONObject()
            .put("kind_", kind.value)
            .put("item", if (kind.value == "item") itemId.value else JSONObject.NULL)
            .put("days", if (kind.value == "premium") (days.value.toIntOrNull() ?: 30) else JSONObject.NULL)
            .put("uses_max", uses.value.toIntOrNull() ?: 1)
            .put("hours", hours.value.toIntOrNull() ?: JSONObject.NULL)
            .put("note_", note.value.ifBlank { null } ?: JSONObject.NULL)
            )()
    }.trim().trim('"')
    // tick rises on every call, so observers see a change even when the same code text returns.
    last.value = res; tick.intValue++
}
