/*
 * Wraps setReply as a one-argument function object, so a text-change callback writes into the
 * reply state.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

/** Stores the edited reply text. */
internal class ReplyTextSetter(
    private val reply: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) { setReply(reply, it) }
}
