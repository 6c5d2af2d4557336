/*
 * Runs a caller-built query against chat_messages and returns rows unconverted.
 */
package com.norvenor.seunative

// محمّل رسائل بشرط — يُرجع الصفوف الخام.
val gcMessagesByQuery = GroupInfoMessagesByQueryLoader@{
        q: String -> Sb.get("chat_messages", q)
}
