/*
 * Calls the create_access_code RPC for one item with uses_max 1, sending days, hours and note as
 * JSON null. The item id is read from the Compose state when the call runs, not when the object is
 * built.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class CreateItemCodeCall(private val itemId: MutableState<String>) : () -> String {
    override fun invoke(): String = Sb.rpc(
        "create_access_code",
        JSONObject()
            .put("kind_", "item")
            .put("item", itemId.value)
            .put("days", JSONObject.NULL)
            .put("uses_max", 1)
            .put("hours", JSONObject.NULL)
            .put("note_", JSONObject.NULL)
    )
}
