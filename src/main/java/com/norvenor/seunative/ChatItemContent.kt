/*
 * Renders one chat message row in a lazy list, picked from items by index. It reads shared state
 * holders for sender profiles, starred ids and the loaded message list, and writes showSender when
 * a sender name is tapped and replyTo when the bubble is swiped. Inside the bubble, content is
 * stacked in a fixed order: a quoted reply bar, then media, then body text, then an
 * attachment-name fallback. Starring is handed to toggleStar together with the chat scope, chat id
 * and error state, so those must belong to the same chat as items.
 */
package com.norvenor.seunative

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class ChatItemContent(
    private val items: List<JSONObject>,
    private val me: String,
    private val group: Boolean,
    private val senderProfiles: MutableState<Map<String, JSONObject>>,
    private val showSender: MutableState<JSONObject?>,
    private val replyTo: MutableState<JSONObject?>,
    private val others: List<JSONObject>,
    private val starredIds: MutableState<Set<String>>,
    private val chatScope: CoroutineScope,
    private val chatId: String,
    private val err: MutableState<String>,
    private val msgs: MutableState<List<JSONObject>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
                // index must be valid for items, because a bad index throws before anything is
                // drawn.
                val m = items[index]
                // mine is true only when the sender matches me exactly. It decides the bubble side
                // and whether a sender label is shown.
                val mine = m.str("sender") == me
                val kind = m.str("kind")
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // in a group, a message from someone else shows who sent it
                        if (group && !mine) {
                            // A sender with no loaded profile gets the fallback name. Its label
                            // then does nothing when tapped, because sp is null.
                            val sp = senderProfiles.value[m.str("sender")]
                            val sName = sp?.str("full_name") ?: tr("طالب")
                            Text(
                                sName,
                                Modifier
                                    .padding(start = 16.dp, top = 2.dp, end = 16.dp)
                                    .clickable { if (sp != null) showSender.value = sp },
                                fontSize = 12.5.sp,
                                fontWeight = FontWeight.Bold,
                                color = Color(0xFF8A1220)
                            )
                        }
                        // Swiping stores this whole message object as the reply target, not just
                        // its id.
                        SwipeReplyBox(onReply = { replyTo.value = m }) {
                        // Audio messages pass an empty time string. Every other kind passes
                        // clockTime of created_at.
                        ChatBubble(
                            mine,
                            if (kind == "audio") "" else clockTime(m.str("created_at")),
                            status(others, m),
                            starredIds.value.contains(m.str("id")),
                            {
                                toggleStar(me, chatScope, starredIds, chatId, err, m)
                            }
                        ) { textColor ->
                            // quoted snippet, the "reply" row at the top of the bubble
                            val rt = m.str("reply_to")
                            if (rt.isNotBlank()) {
                                // The quoted original is searched in msgs, not items. If it is not
                                // loaded, orig is null and od is empty, and replyName and
                                // replySnippet receive those values.
                                val orig = msgs.value.find { it.str("id") == rt }
                                val od = orig?.str("sender") ?: ""
                                ReplyQuoteBar(
                                    replyName(od, senderProfiles.value, me),
                                    replySnippet(orig),
                                    mine
                                )
                            }
                            // media above the text
                            if (kind != "text" && kind != "system") {
                                // A non-text, non-system kind draws media only when it has a
                                // media_path.
                                if (m.str("media_path").isNotBlank()) {
                                    ChatMedia(m, mine)
                                }
                            }
                            if (m.str("body").isNotBlank()) {
                                // The top padding separates the body from media above it. For
                                // example, kind "image" gets 4dp and kind "text" gets 0dp.
                                Text(
                                    m.str("body"),
                                    color = textColor,
                                    fontSize = 15.sp,
                                    modifier = Modifier.padding(
                                        top = if (kind == "text" || kind == "system") 0.dp else 4.dp
                                    )
                                )
                            }
                            // an attachment without a media path only shows its name
                            if (kind != "text" && kind != "system" && m.str("media_path").isBlank()) {
                                // A media_name that is blank falls back to a fixed label, so the
                                // chip is never empty.
                                Text("📎 " + (m.str("media_name").ifBlank { "مرفق" }), color = textColor)
                            }
                        }
                        }
                    }
            }
}
