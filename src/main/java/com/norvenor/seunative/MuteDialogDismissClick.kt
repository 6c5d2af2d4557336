/*
 * Dismiss handler that closes the mute dialog by setting muteDialog to false.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class MuteDialogDismissClick(
    private val muteDialog: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        muteDialog.value = false
    }
}
