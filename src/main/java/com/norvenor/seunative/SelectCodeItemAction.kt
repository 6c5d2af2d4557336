/*
 * Click action that writes this item's id, read through str, into the shared selected-id state.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class SelectCodeItemAction(private val item: JSONObject, private val itemIdState: MutableState<String>) : () -> Unit {
  override fun invoke() { itemIdState.value = str(item, "id") }
}
