/*
 * Writes each new text value straight into the shared reply state.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class ReplyTextChanged(private val reply: MutableState<String>) : (String) -> Unit { override fun invoke(it: String) { reply.value = it } }
