/*
 * Describes one reel: its video, caption, author, counts and liked or saved flags.
 */
package com.norvenor.seunative

/**
 * The trailing fields default to false, empty or zero when omitted.
 */
data class ReelItem(
    val id: String,
    val videoUrl: String,
    val caption: String,
    val authorId: String,
    val authorName: String,
    val authorAvatar: String,
    val likes: Int,
    val comments: Int,
    val liked: Boolean,
    val saved: Boolean,
    val authorPremium: Boolean = false,
    val authorVerified: Boolean = false,
    val authorUser: String = "",
    val shares: Int = 0,
    val saves: Int = 0
)
