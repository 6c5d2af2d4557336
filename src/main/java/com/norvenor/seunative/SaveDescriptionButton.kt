/*
 * Renders the save button of the description dialog, reading descDraft and writing descDialog,
 * description and err, all state holders passed in by the caller.
 */
package com.norvenor.seunative

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveDescriptionButton(
    private val scope: CoroutineScope,
    private val descDialog: MutableState<Boolean>,
    private val chatId: String,
    private val descDraft: MutableState<String>,
    private val description: MutableState<String>,
    private val err: MutableState<String>,
) {

    @Composable
    fun invoke() {
        // Closes the dialog, then saves the draft in the background
        TextButton(onClick = {
            descDialog.value = false
            scope.launch {
                try {
                    io(gcSaveDescription(chatId, descDraft))
                    // Reached only if the save returned without throwing, so a failed save keeps
                    // the old description and sets err instead.
                    description.value = descDraft.value.trim()
                } catch (e: Exception) {
                    err.value = "غير مسموح أو تعذّر التنفيذ"
                }
            }
        }, content = DescDialogSaveLabel)
    }
}
