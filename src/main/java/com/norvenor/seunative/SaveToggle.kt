/*
 * Bookmark toggle with the same flow as likes but no count: the id is added to or removed from
 * savedState at once, then post_saves gets a delete or insert in scope.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

// Optimistic bookmark (not a count).
class SaveToggle(
    private val wasSaved: Boolean,
    private val id: String,
    private val scope: CoroutineScope,
    private val savedState: MutableState<Set<String>>,
    private val uid: String,
    private val err: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        savedState.value = if (wasSaved) savedState.value - id else savedState.value + id
        scope.launch { try { if (wasSaved) io { Sb.delete("post_saves", "post_id=eq.$id&user_id=eq.$uid") }
            else io { Sb.insert("post_saves", JSONObject().put("post_id", id).put("user_id", uid)) } }
            catch (e: Exception) { savedState.value = if (wasSaved) savedState.value + id else savedState.value - id; err.value = tr("تعذر التنفيذ") } }
    }
}
