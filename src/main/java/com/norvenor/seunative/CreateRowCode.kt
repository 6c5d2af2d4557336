/*
 * Sends the same create_access_code request as CreateItemCodeCall, but the item id is a plain
 * string fixed when the object is built rather than a Compose state.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class CreateRowCode(private val rowId: String) : () -> String {
    override fun invoke(): String = Sb.rpc(
        "create_access_code",
        JSONObject()
            .put("kind_", "item")
            .put("item", rowId)
            .put("days", JSONObject.NULL)
            .put("uses_max", 1)
            .put("hours", JSONObject.NULL)
            .put("note_", JSONObject.NULL)
    )
}
