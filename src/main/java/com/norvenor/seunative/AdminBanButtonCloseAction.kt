/*
 * Closes the ban dialog by clearing its open flag, and leaves the typed reason as it is.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

private class AdminBanButtonCloseAction(private val openState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { openState.value = false }
}
