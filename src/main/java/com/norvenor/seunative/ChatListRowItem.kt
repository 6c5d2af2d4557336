/*
 * Renders one chat row of a lazy list from the JSON row at the given index. It combines that row
 * with profile data from namesState and the muted chat ids in mutedState. From these it works out
 * the title, avatar, preview, time, unread count and badges, then passes a ChatRowUi and a
 * ChatListOpenAction to MessageRow.
 */
package com.norvenor.seunative

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import org.json.JSONObject

class ChatListRowItem(private val items: List<*>, private val namesState: MutableState<MutableMap<String, JSONObject>>, private val mutedState: MutableState<MutableList<String>>, private val openGroup: (String, String) -> Unit, private val open: (String, String, String) -> Unit) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
            // The cast throws if the list holds anything other than a JSONObject at this index.
            val r = items.get(index) as JSONObject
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
            val uu = ChatRowUi(chatTitle, last, chatTime(str(r, "last_at")), r.optLong("unread", 0L), if (other != null) str(other, "avatar_url") else null, !group && other?.optBoolean("is_verified") == true, !group && other?.optBoolean("is_premium") == true, muted = mutedState.value.contains(str(r, "chat_id")))
            MessageRow(uu, ChatListOpenAction(group, openGroup, r, chatTitle, open, avatar))
    }
}
