/*
 * Holds one row's display data: title, preview and time strings, an unread count defaulting to
 * zero, a nullable avatar and five flags defaulting to false.
 */
package com.norvenor.seunative

data class ChatRowUi(
    val title: String, val preview: String, val time: String,
    val unread: Long = 0, val avatar: String? = null, val verified: Boolean = false,
    val premium: Boolean = false, val online: Boolean = false, val ai: Boolean = false,
    val muted: Boolean = false,
)
