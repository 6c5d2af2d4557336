/*
 * Opens a ticket's thread when clicked. The ticket is marked open at once, and its messages load
 * in a coroutine, so the click does not wait on the network.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

internal class ThreadOpenClick(
    private val ticket: JSONObject,
    private val scope: CoroutineScope,
    private val openState: MutableState<JSONObject?>,
    private val threadState: MutableState<List<JSONObject>>,
    private val errState: MutableState<String>,
) : () -> Unit {
    override fun invoke() { openState.value = ticket; scope.launch { supportLoadThread(threadState, errState, str(ticket, "id")) } }
}
