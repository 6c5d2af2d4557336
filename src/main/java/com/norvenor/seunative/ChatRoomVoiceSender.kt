/*
 * Handles a finished voice recording: given the audio bytes, MIME type and length in milliseconds,
 * it uploads the file, sends a voice message that points at it, then reloads the chat room.
 * Progress goes to uploading and any failure to err.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.UUID

internal class ChatRoomVoiceSender(
    private val scope: CoroutineScope,
    private val chatId: String,
    private val uploading: MutableState<Boolean>,
    private val err: MutableState<String>,
    private val me: String,
    private val group: Boolean,
    private val starredIds: MutableState<Set<String>>,
    private val lastSig: MutableState<String>,
    private val msgs: MutableState<List<JSONObject>>,
    private val members: MutableState<List<JSONObject>>,
    private val senderProfiles: MutableState<Map<String, JSONObject>>,
    private val peerProfile: MutableState<JSONObject?>,
    private val blockedPeer: MutableState<Boolean>,
    private val peerName: MutableState<String>,
    private val peerAvatar: MutableState<String>,
    private val peerVerified: MutableState<Boolean>,
    private val peerPremium: MutableState<Boolean>,
) : (ByteArray, String, Long) -> Unit {
    override fun invoke(bytes: ByteArray, mime: String, ms: Long) {
        // Work runs in the given scope, so invoke returns at once while the upload continues.
        scope.launch {
            uploading.value = true; err.value = ""
            try {
                // For example, "audio/mp4" gives m4a, "audio/ogg;codecs=opus" gives ogg, and an
                // unmatched type such as "audio/webm" falls back to m4a.
                val ext = if (mime.contains("mp4") || mime.contains("aac")) "m4a" else if (mime.contains("ogg") || mime.contains("opus")) "ogg" else "m4a"
                // A random UUID under the chat id stops repeated recordings from sharing a path.
                val path = "$chatId/${UUID.randomUUID()}.$ext"
                io(ChatRoomUploadMedia(path, bytes, mime))
                // Runs only if the upload call returned without throwing.
                io(ChatRoomInsertAudio(chatId, me, path, ext, mime, bytes, ms))
                // Reloads the room into the shared states so the new message appears.
                chatRoomLoad(group, chatId, me, starredIds, lastSig, err, msgs, members, senderProfiles, peerProfile, blockedPeer, peerName, peerAvatar, peerVerified, peerPremium)
            } catch (e: ApiError) { err.value = e.message ?: "تعذر إرسال الرسالة الصوتية" }
            catch (e: Exception) { err.value = "تعذر إرسال الرسالة الصوتية" }
            // Reached after success or either catch, so the uploading flag is always cleared.
            uploading.value = false
        }
    }
}
