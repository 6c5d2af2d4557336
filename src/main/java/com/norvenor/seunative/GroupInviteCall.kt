/*
 * Calls the "group_invite" RPC, sending the chat id under key "c" along with the reset flag, and
 * unwraps the reply with GroupLogic.scalar.
 */
package com.norvenor.seunative

import org.json.JSONObject

/** Requests the group's invite, optionally resetting it, and returns the scalar reply. */
internal class GroupInviteCall(
    private val chatId: String,
    private val reset: Boolean,
) : () -> String? {
    override fun invoke(): String? = GroupLogic.scalar(Sb.rpc("group_invite", JSONObject().put("c", chatId).put("reset", reset)))
}
