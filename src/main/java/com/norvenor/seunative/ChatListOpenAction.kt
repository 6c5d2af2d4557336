/*
 * Tap handler for one chat row. Group chats call openGroup with the chat id and title, and direct
 * chats call open with the chat id, title and avatar.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal class ChatListOpenAction(
    private val group: Boolean,
    private val openGroup: (String, String) -> Unit,
    private val row: JSONObject,
    private val title: String,
    private val open: (String, String, String) -> Unit,
    private val avatar: String
) : () -> Unit {
    override fun invoke() {
        if (group) {
            openGroup(str(row, "chat_id"), title)
        } else {
            open(str(row, "chat_id"), title, avatar)
        }
    }
}
