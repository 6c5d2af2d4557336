/*
 * Wraps each piece of Home screen Compose state in a file-private function that reads state.value,
 * and for the loading, dialog, picker and saving flags also writes it. Callers pass in the
 * MutableState they own, so the helpers keep no state of their own and need no call order.
 */
package com.norvenor.seunative

import android.net.Uri
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.runtime.MutableState
import org.json.JSONObject

// Read and write helpers for the MutableState values held by the Home screen.

private fun getItems(state: MutableState<List<JSONObject>>): List<JSONObject> = state.value
private fun getJsonById(state: MutableState<Map<String, JSONObject>>): Map<String, JSONObject> = state.value

/**
 * Returns the same mutable map the state holds, not a copy. Changing its entries in place does not
 * assign state.value, so Compose records no state write from that change.
 */
private fun getCounts(state: MutableState<MutableMap<String, Int>>): MutableMap<String, Int> = state.value
private fun getSelectedIds(state: MutableState<MutableSet<String>>): MutableSet<String> = state.value
private fun getExpandedIds(state: MutableState<MutableSet<String>>): MutableSet<String> = state.value
private fun getQuantities(state: MutableState<MutableMap<String, Int>>): MutableMap<String, Int> = state.value
private fun isLoading(state: MutableState<Boolean>): Boolean = state.value
/**
 * Assigning state.value is a snapshot write, so composables that read this flag are invalidated
 * and redraw.
 */
private fun setLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun getQuery(state: MutableState<String>): String = state.value
private fun isDialogOpen(state: MutableState<Boolean>): Boolean = state.value
private fun setDialogOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun getMessage(state: MutableState<String>): String = state.value
private fun getPhotoUri(state: MutableState<Uri?>): Uri? = state.value
private fun getPhotoPath(state: MutableState<String?>): String? = state.value
private fun isPickerOpen(state: MutableState<Boolean>): Boolean = state.value
private fun setPickerOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun getPickRequest(state: MutableState<PickVisualMediaRequest>): PickVisualMediaRequest = state.value
private fun getSelectedName(state: MutableState<String>): String = state.value
/**
 * Yields null while no item is held, so callers must check for null before reading fields.
 */
private fun getSelectedItem(state: MutableState<JSONObject?>): JSONObject? = state.value
private fun getFavoriteIds(state: MutableState<MutableSet<String>>): MutableSet<String> = state.value
private fun isSaving(state: MutableState<Boolean>): Boolean = state.value
private fun setSaving(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
