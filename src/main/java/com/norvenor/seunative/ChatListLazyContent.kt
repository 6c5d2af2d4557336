/*
 * Registers one lazy-list row per chat entry in res, rendered by ChatListItemContent. Count, keys,
 * content types and rows are all built from one snapshot of the list, taken on each invoke.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class ChatListLazyContent(private val res: MutableState<List<JSONObject>>, private val scope: CoroutineScope, private val onOpen: (String, String, String) -> Unit, private val search: MutableState<Boolean>, private val searchMsg: MutableState<String>) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // All wrappers below share this one snapshot, so an index always refers to the same entry
        // in each.
        val arr = res.value
        val keyFn: ((Any?) -> Any)? = null
        val typeFn = ChatListNullContentType
        // When keyFn is null, no key wrapper is passed, so rows use position-based keys.
        listScope.items(
            arr.size,
            keyFn?.let { k -> { i: Int -> k(arr[i]) } },
            ChatListContentTypeAt(typeFn, arr),
        ) { i -> ChatListItemContent(
                arr, scope, onOpen, search, searchMsg)(this, i) }
    }
}
