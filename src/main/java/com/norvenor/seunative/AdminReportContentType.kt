/*
 * Maps a list index to a content type by applying the supplied function to the item at that index.
 */
package com.norvenor.seunative

import org.json.JSONObject

class AdminReportContentType(
    private val contentType: (JSONObject) -> Any?,
    private val items: List<JSONObject>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
