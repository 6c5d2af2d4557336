/*
 * Packages a fixed heart reply as a no-argument function object that uses the same sendReply path
 * and busy and note state as a typed reply.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Sends a heart as the reply to the story's author. */
internal class SendHeartAction(
    private val scope: CoroutineScope,
    private val replyBusy: MutableState<Boolean>,
    private val author: String,
    private val uid: String,
    private val reply: MutableState<String>,
    private val replyNote: MutableState<String?>,
) : () -> Unit {
    /**
     * The reply state is passed along, but only the heart string is sent.
     */
    override fun invoke() { sendReply(scope, replyBusy, author, uid, reply, replyNote, "❤️") }
}
