/*
 * Maps a list index to a content type by applying the given function to that item.
 */
package com.norvenor.seunative

import org.json.JSONObject

/** فئة العنصر عند الفهرس المعطى (null افتراضيّاً). */
class AdminStaffItemContentType(
    private val contentType: (JSONObject) -> Any?,
    private val items: List<JSONObject>,
) : (Int) -> Any? {
    /**
     * An index outside items throws, as List.get does.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
