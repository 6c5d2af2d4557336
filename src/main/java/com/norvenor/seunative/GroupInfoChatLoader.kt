/*
 * Loads the single chats row for one chat ID.
 */
package com.norvenor.seunative

import kotlin.collections.firstOrNull

/* ===================== بيانات المجموعة ===================== */

// محمّل صف المجموعة داخل شاشة المعلومات
val gcChatLoader = GroupInfoChatLoader@{
        // firstOrNull gives null when no row matches, so callers must handle absence.
        chatId: String -> Sb.get("chats", GroupLogic.chatQuery(chatId)).firstOrNull()
}
