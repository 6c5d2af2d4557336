/*
 * Renders one chat row of a lazy list from the JSON row at the given index. It combines that row
 * with profile data from namesState and the muted chat ids in mutedState. From these it works out
 * the title, avatar, preview, time, unread count and badges, then passes a ChatRowUi and a
 * ChatListOpenAction to MessageRow.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import org.json.JSONObject

class ChatListRowItem(private val items: List<*>, private val namesState: MutableState<MutableMap<String, JSONObject>>, private val mutedState: MutableState<MutableList<String>>, private val openGroup: (String, String) -> Unit, private val open: (String, String, String) -> Unit) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        // Mark which inputs changed so the row can be skipped when nothing did
        var dirty = changed
        if ((dirty and 0xe) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if ((dirty and 0x70) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        if ((dirty and 0x2db) == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
            }
            // The cast throws if the list holds anything other than a JSONObject at this index.
            val r = items.get(index) as JSONObject
            composer.startReplaceableGroup(1423283999)
            // The profile is looked up by other_id, and it is null until profiles are loaded,
            // which gives a fixed fallback title and a blank avatar.
            val other = namesState.value.get(str(r, "other_id"))
            val group = str(r, "kind") == "group"
            val chatTitle = if (group) {
                str(r, "title").ifBlank { "مجموعة" }
            } else {
                other?.let { str(it, "full_name") } ?: "طالب"
            }
            // Groups pass an empty avatar to the open action, and direct chats pass the partner's
            // avatar_url or an empty string.
            val avatar = if (group) "" else other?.let { str(it, "avatar_url") } ?: ""
            // A deleted message shows a fixed notice, text shows its body, any other non-empty
            // kind shows a fixed attachment label, and no kind shows nothing. For example,
            // last_kind "image" shows the attachment label.
            val last = if (r.optBoolean("last_deleted")) {
                "تم حذف الرسالة"
            } else {
                val lastKind = str(r, "last_kind")
                if (lastKind == "text") {
                    str(r, "last_body")
                } else if (lastKind != "") {
                    "مرفق"
                } else {
                    ""
                }
            }
            // Unread is 0 when absent. The verified and premium badges appear only on direct chats
            // whose flag is exactly true. Muted holds when this chat_id is in the muted list.
            val uu = ChatRowUi(chatTitle, last, chatTime(str(r, "last_at")), r.optLong("unread", 0L), if (other != null) str(other, "avatar_url") else (null as String?), !group && other?.optBoolean("is_verified") == true, !group && other?.optBoolean("is_premium") == true, muted = mutedState.value.contains(str(r, "chat_id")))
            MessageRow(uu, ChatListOpenAction(group, openGroup, r, chatTitle, open, avatar), composer, 0, 0)
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
