/*
 * Bundles the state that sendReply needs into a no-argument function object for sending a typed
 * reply.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Sends the trimmed reply text to the story's author. */
internal class SendReplyAction(
    private val reply: MutableState<String>,
    private val scope: CoroutineScope,
    private val replyBusy: MutableState<Boolean>,
    private val author: String,
    private val uid: String,
    private val replyNote: MutableState<String?>,
) : () -> Unit {
    /**
     * The reply is read when the action is invoked and then trimmed, so leading and trailing
     * spaces are never sent.
     */
    override fun invoke() { sendReply(scope, replyBusy, author, uid, reply, replyNote, readReply(reply).trim()) }
}
