/*
 * Builds the rename action, which sends group_rename through the supplied RPC caller and then
 * closes the name editor.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// إعادة التسمية ثم غلق حقل التعديل.
// callGroupInfoRpc: استدعاء الـRPC الخاص بشاشة المعلومات.
fun gcRenameAction(
    chatId: String,
    titleDelegate: MutableState<String>,
    scope: CoroutineScope,
    errDelegate: MutableState<String>,
    tickDelegate: MutableState<Int>,
    editNameDelegate: MutableState<Boolean>,
    callGroupInfoRpc: (CoroutineScope, MutableState<String>, MutableState<Int>, String, JSONObject) -> Unit,
): () -> Unit = GroupInfoRenameAction@{
    // The payload carries the chat ID under c and the current title under t; the scope, error and
    // tick states pass straight through to the caller.
    callGroupInfoRpc(scope, errDelegate, tickDelegate, "group_rename", JSONObject().put("c", chatId).put("t", titleDelegate.value))
    // This runs once callGroupInfoRpc returns, and nothing here checks whether the rename
    // succeeded.
    editNameDelegate.value = false
}
