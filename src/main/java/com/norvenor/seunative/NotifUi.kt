/*
 * Immutable display data for one notification row.
 */
package com.norvenor.seunative

data class NotifUi(
    val id: String,
    val kind: String,
    val title: String,
    val subtitle: String,
    val time: String,
    val unread: Boolean,
)
