/*
 * Passes one fixed reply string to the optional reply callback, if it is set.
 */
package com.norvenor.seunative

internal class HeartReply(private val onStoryReply: ((String) -> Unit)?) : () -> Unit { override fun invoke() { onStoryReply?.invoke("\u2764\uFE0F") } }
