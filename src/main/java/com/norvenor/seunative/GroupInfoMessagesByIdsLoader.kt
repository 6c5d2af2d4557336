/*
 * Fetches chat_messages rows for a list of message IDs, returned unmapped.
 */
package com.norvenor.seunative

// محمّل رسائل بعدّة IDs
val gcMessagesByIdsLoader = GroupInfoMessagesByIdsLoader@{
        ids: List<String> ->
    Sb.get("chat_messages", GroupLogic.messagesByIdsQuery(ids))
}
