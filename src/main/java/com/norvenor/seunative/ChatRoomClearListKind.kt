/*
 * Invoking it resets listKind to an empty string; it changes nothing else.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class ChatRoomClearListKind(
    private val listKind: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        listKind.value = ""
    }
}
