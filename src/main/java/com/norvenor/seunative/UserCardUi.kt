/*
 * Holds one user's card fields; only avatar may be null, all others are required.
 */
package com.norvenor.seunative

data class UserCardUi(
    val id: String,
    val name: String,
    val extra: String,
    val email: String,
    val roleLabel: String,
    val avatar: String?,
    val verified: Boolean,
    val banned: Boolean,
    val role: String,
)
