/*
 * Fetches starred_messages rows for one chat and the user uid.
 */
package com.norvenor.seunative

// محمّل الرسائل المُشار لها بنجمة
val gcStarredLoader = GroupInfoStarredLoader@{
        chatId: String, uid: String -> Sb.get("starred_messages", GroupLogic.starredQuery(chatId, uid))
}
