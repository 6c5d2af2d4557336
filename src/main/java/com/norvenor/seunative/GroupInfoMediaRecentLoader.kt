/*
 * Fetches recent-media chat_messages rows for one chat via GroupLogic.mediaRecentQuery.
 */
package com.norvenor.seunative

// محمّل آخر الوسائط
val gcMediaRecentLoader = GroupInfoMediaRecentLoader@{
        chatId: String -> Sb.get("chat_messages", GroupLogic.mediaRecentQuery(chatId))
}
