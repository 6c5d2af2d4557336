/*
 * Runs the profile search through io and drops rows whose id equals Sb.uid.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

import org.json.JSONObject

internal suspend fun searchChats(v: String, res: MutableState<List<JSONObject>>, searchMsg: MutableState<String>) {
    try {
        res.value = io(ChatListSearchQuery(v)).filter { str(it, "id") != Sb.uid }
        // An empty result sets a fixed no-results message, while any exception sets a fixed
        // failure message and leaves res unchanged.
        searchMsg.value = if (res.value.isEmpty()) "لا نتائج" else ""
    } catch (e: Exception) {
        searchMsg.value = "تعذر البحث"
    }
}
