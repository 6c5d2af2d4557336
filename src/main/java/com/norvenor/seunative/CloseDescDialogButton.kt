/*
 * Renders the cancel button of the description dialog, which closes it without touching the draft.
 */
package com.norvenor.seunative

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class CloseDescDialogButton(
    private val descDialog: MutableState<Boolean>,
) {

    @Composable
    fun invoke() {
        // remember keeps one click lambda across recompositions instead of building a new one.
        TextButton(onClick = remember {
            {
                descDialog.value = false
            }
        }, content = DescDialogCancelLabel)
    }
}
