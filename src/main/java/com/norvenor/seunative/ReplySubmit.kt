/*
 * Sends the trimmed reply only when it is non-empty, then clears the field; input such as "  "
 * sends nothing and stays in the field, and a null callback still clears it.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class ReplySubmit(private val onStoryReply: ((String) -> Unit)?, private val reply: MutableState<String>) : () -> Unit { override fun invoke() { val s = reply.value.trim(); if (s.isNotEmpty()) { onStoryReply?.invoke(s); reply.value = "" } } }
