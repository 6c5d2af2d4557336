/*
 * A function object serves as the click handler, so the confirm flag, the leave callback, the chat
 * id and the error holder travel together in one instance.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Confirmed leave callback: closes the confirm dialog, then launches
// the leave request for [chatId].
internal class LeaveConfirmAction(
    private val scope: CoroutineScope,
    private val showConfirm: MutableState<Boolean>,
    private val onLeft: () -> Unit,
    private val chatId: String,
    private val error: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showConfirm.value = false
        // The flag is cleared first, then leaveGroup runs in the caller's scope, receiving onLeft
        // and error.
        scope.launch { leaveGroup(onLeft, chatId, error) }
    }
}
