/*
 * Returns a row's chat_id string, giving each chat one stable key value.
 */
package com.norvenor.seunative

import org.json.JSONObject

internal object ChatListChatIdKey : (JSONObject) -> Any? {
    override fun invoke(o: JSONObject): Any? {
        return str(o, "chat_id")
    }
}
