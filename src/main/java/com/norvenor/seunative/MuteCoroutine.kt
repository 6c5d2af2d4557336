/*
 * Suspend step that mutes a chat for the given index and reports the outcome through the state
 * holders passed in.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class MuteCoroutine(
    private val chatId: String,
    private val index: Int,
    private val muted: MutableState<Boolean>,
    private val muteUntil: MutableState<String>,
    private val note: MutableState<String>,
    private val err: MutableState<String>,
) {

    suspend fun invoke() {
        if (Mutes.mute(chatId, index)) {
            muted.value = true
            // The expiry is computed from the same index and the current clock time.
            muteUntil.value = GroupLogic.muteExpiryIso(index, System.currentTimeMillis())
            note.value = "تم كتم الإشعارات لهذه المحادثة"
        } else {
            err.value = "غير مسموح أو تعذّر التنفيذ"
        }
    }
}
