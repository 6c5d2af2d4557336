/*
 * Copies each edit of the notification body field into shared state untrimmed. The trimming
 * happens only when the post is sent.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

private class AdminGeneralNotificationsBodyChange(private val bodyState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { bodyState.value = it }
}
