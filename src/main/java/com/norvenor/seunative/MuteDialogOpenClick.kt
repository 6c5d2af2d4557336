/*
 * Click handler that opens the mute dialog by setting muteDialog to true.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class MuteDialogOpenClick(
    private val muteDialog: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        muteDialog.value = true
    }
}
