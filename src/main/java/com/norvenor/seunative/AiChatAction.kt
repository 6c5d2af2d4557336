/*
 * Defers an Sb.aiChat call with the stored JSON array and the image's b64 value, or null when
 * there is no image.
 */
package com.norvenor.seunative

import org.json.JSONArray

internal class AiChatAction(
    private val arr: JSONArray,
    private val img: AiImg?
) : () -> String {
    override fun invoke(): String = Sb.aiChat(
        arr,
        img?.b64
    )
}
