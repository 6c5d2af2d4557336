/*
 * Each call forwards scope, err, chatId and the code state to groupInfoMakeInvite, always
 * passing false as the last argument.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Creates a group invite code.
internal class MakeInviteAction(
    private val scope: CoroutineScope,
    private val err: MutableState<String>,
    private val chatId: String,
    private val code: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        groupInfoMakeInvite(scope, err, chatId, code, false)
    }
}
