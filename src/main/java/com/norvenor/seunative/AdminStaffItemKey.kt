/*
 * Adapts a per-item key function into an index-based lookup over a fixed item list.
 */
package com.norvenor.seunative

import org.json.JSONObject

/** مفتاح العنصر عند الفهرس المعطى. */
class AdminStaffItemKey(
    private val key: (JSONObject) -> Any,
    private val items: List<JSONObject>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
