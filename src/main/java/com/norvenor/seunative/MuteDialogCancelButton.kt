/*
 * Renders the cancel button of the mute dialog; a click only sets muteDialog to false.
 */
package com.norvenor.seunative

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class MuteDialogCancelButton(
    private val muteDialog: MutableState<Boolean>,
) {

    @Composable
    fun invoke() {
        // Remembered once, so recomposition reuses the same click lambda.
        TextButton(onClick = remember {
            {
                muteDialog.value = false
            }
        }, content = MuteDialogCancelLabel)
    }
}
