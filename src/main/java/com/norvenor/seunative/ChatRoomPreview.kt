/*
 * Bundles a room's message JSON objects, sender profiles by key, peer verified and premium flags,
 * and a member count defaulting to 0.
 */
package com.norvenor.seunative

import org.json.JSONObject

class ChatRoomPreview(
    val msgs: List<JSONObject>,
    val senderProfiles: Map<String, JSONObject>,
    val peerVerified: Boolean,
    val peerPremium: Boolean,
    val memberCount: Int = 0
)
