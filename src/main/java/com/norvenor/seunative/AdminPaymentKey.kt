/*
 * Adapts a per-item key function into a lookup by list index.
 */
package com.norvenor.seunative

import org.json.JSONObject

class AdminPaymentKey(
    private val key: (JSONObject) -> Any,
    private val items: List<JSONObject>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
