/*
 * Holds a fixed set of values for describing a group, with no behaviour of its own. Row lists are
 * List<List<String>>, whose columns are decided by whoever builds and reads them.
 */
package com.norvenor.seunative

/**
 * Only me, members, people and title are required. Every other field defaults to empty, zero, null
 * or false, so a caller sets just what it has.
 */
class GroupInfoPreview(
    val me: String,
    val members: List<GroupMember>,
    val people: List<List<String>>,
    val title: String,
    val creator: String? = null,
    val createdAt: String = "",
    val mediaCount: Int = 0,
    val media: List<List<String>> = emptyList(),
    val mediaOpen: Boolean = false,
    val muted: Boolean = false,
    val muteUntil: String = "",
    val description: String = "",
    val starred: List<List<String>> = emptyList(),
    val starredOpen: Boolean = false,
    val photo: String = "",
    val memberAdd: Boolean = false,
    val memberEdit: Boolean = false,
    val searchOpen: Boolean = false,
    val searchText: String = "",
    val searchResults: List<List<String>> = emptyList(),
)
