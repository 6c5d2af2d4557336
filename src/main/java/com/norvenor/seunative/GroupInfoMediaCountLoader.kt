/*
 * Fetches chat_messages rows for one chat using GroupLogic.mediaCountQuery's query.
 */
package com.norvenor.seunative

/* ===================== وسائط ===================== */

// محمّل عدد الوسائط
val gcMediaCountLoader = GroupInfoMediaCountLoader@{
        chatId: String -> Sb.get("chat_messages", GroupLogic.mediaCountQuery(chatId))
}
