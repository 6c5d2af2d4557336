/*
 * Leaves search mode by clearing the search flag, then runs onNewGroup.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class ChatListNewGroupAction(private val onNewGroup: () -> Unit, private val search: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        search.value = false
        onNewGroup()
    }
}
