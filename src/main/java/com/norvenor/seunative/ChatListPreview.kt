/*
 * Bundles chat row JSON objects with JSON name records looked up by string key.
 */
package com.norvenor.seunative

import org.json.JSONObject

class ChatListPreview(
    val rows: List<JSONObject>,
    val names: Map<String, JSONObject>
)
