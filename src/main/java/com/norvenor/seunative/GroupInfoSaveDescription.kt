/*
 * Builds the save action that sends the trimmed draft as the chat's description.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import org.json.JSONObject

// حفظ الوصف بعد قص المسافات من طرفيه.
fun gcSaveDescription(chatId: String, descDraftDelegate: MutableState<String>): () -> String = GroupInfoSaveDescription@{
    // A draft of "  Hi  " goes out as "Hi" under d, with the chat ID under c.
    Sb.rpc("group_set_description", JSONObject().put("c", chatId).put("d", descDraftDelegate.value.trim()))
}
