/*
 * A function value that maps a GroupMember to its userId string.
 */
package com.norvenor.seunative

internal val groupMemberUserId: (GroupMember) -> String = { m -> m.userId }
