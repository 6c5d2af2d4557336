/*
 * Dismisses the maintenance confirmation by clearing its flag, without any server call.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

private class AdminKillCancelClick(private val confirmState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { confirmState.value = false }
}
