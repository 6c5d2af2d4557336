/*
 * Maps a list index to a key by applying the supplied key function to that item.
 */
package com.norvenor.seunative

import org.json.JSONObject

class AdminReportKey(
    private val key: (JSONObject) -> Any,
    private val items: List<JSONObject>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
