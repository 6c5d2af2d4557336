/*
 * Supplies the chat rows returned by Sb.rpcRows for "chat_list".
 */
package com.norvenor.seunative

import org.json.JSONObject

internal object ChatListRows : () -> List<JSONObject> {
    override fun invoke(): List<JSONObject> {
        return Sb.rpcRows("chat_list")
    }
}
