/*
 * Stores the signed-in user's per-chat mutes in chat_mutes. loadMap reads them and deletes expired
 * rows as it goes, mute upserts one row per user and chat, and unmute deletes it. Every call gives
 * an empty result or false when Sb.uid is null or a request throws.
 */
package com.norvenor.seunative

/**
 * Per-chat mute store backed by the `chat_mutes` table.
 */
object Mutes {

    /** chat_id → muted_until. Expired rows are purged on read. */
    suspend fun loadMap(): Map<String, String> {
        // With no signed-in user every chat counts as unmuted.
        val uid = Sb.uid ?: return emptyMap()
        val now = System.currentTimeMillis()
        val rows = try {
            io { Sb.get("chat_mutes", GroupLogic.mutedChatsQuery(uid)) }
        } catch (e: Exception) {
            return emptyMap()
        }
        // LinkedHashMap keeps the order the query returned.
        val out = LinkedHashMap<String, String>()
        rows.forEach { obj ->
            val chatId = obj.str("chat_id")
            val until = obj.str("muted_until")
            // An expired row is left out of the result even if its delete fails.
            if (GroupLogic.muteExpiredIso(until, now)) {
                // Auto-unmute on read; a failed delete is ignored.
                try {
                    io { Sb.delete("chat_mutes", GroupLogic.muteDeleteQuery(chatId, uid)) }
                } catch (e: Exception) {
                }
            } else out[chatId] = until
        }
        return out
    }

    /**
     * Goes through loadMap, so it also purges expired rows.
     */
    suspend fun load(): Set<String> = loadMap().keys

    suspend fun mute(chatId: String, choice: Int): Boolean {
        val uid = Sb.uid ?: return false
        val until = GroupLogic.muteExpiryIso(choice, System.currentTimeMillis())
        val row = org.json.JSONObject().put("user_id", uid).put("chat_id", chatId)
            .put("muted_until", if (until.isEmpty()) org.json.JSONObject.NULL else until)
        return try {
            // Conflict on user_id,chat_id makes a repeat mute replace the expiry rather than add a
            // row.
            io { Sb.upsertQuiet("chat_mutes", "user_id,chat_id", row) }
            true
        } catch (e: Exception) {
            false
        }
    }

    suspend fun unmute(chatId: String): Boolean {
        val uid = Sb.uid ?: return false
        return try {
            io { Sb.delete("chat_mutes", GroupLogic.muteDeleteQuery(chatId, uid)) }
            true
        } catch (e: Exception) {
            false
        }
    }
}
