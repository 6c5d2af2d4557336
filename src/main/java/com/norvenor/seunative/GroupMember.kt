package com.norvenor.seunative

/** عضو في مجموعة: هوية + دور. */
data class GroupMember(val userId: String, val role: String)
