/*
 * Builds lazy-list keys like "t2-7" from the current tab index and the item id, keeping keys
 * distinct per tab.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

internal class TabScopedKey(private val tab: MutableIntState) : (JSONObject) -> Any {
    override operator fun invoke(it: JSONObject): Any = "t${tab.intValue}-${str(it, "id")}"
}
