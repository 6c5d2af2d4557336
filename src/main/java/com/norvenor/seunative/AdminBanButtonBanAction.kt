/*
 * Submits a ban with the trimmed reason text, then closes the dialog. A blank or whitespace-only
 * reason does nothing and leaves the dialog open.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

private class AdminBanButtonBanAction(private val onBan: (String) -> Unit, private val reasonState: MutableState<String>, private val openState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        if (reasonState.value.isBlank()) return
        onBan(reasonState.value.trim())
        openState.value = false
    }
}
