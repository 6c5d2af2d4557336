/*
 * Callback that sets the shared open flag to false each call.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class ChatMediaDismiss(private val open: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        open.value = false
    }
}
