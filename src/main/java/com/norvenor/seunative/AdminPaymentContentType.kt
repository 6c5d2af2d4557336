/*
 * Resolves an index to its item's content type through the supplied function.
 */
package com.norvenor.seunative

import org.json.JSONObject

class AdminPaymentContentType(
    private val contentType: (JSONObject) -> Any?,
    private val items: List<JSONObject>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
