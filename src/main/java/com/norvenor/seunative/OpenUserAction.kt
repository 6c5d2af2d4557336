/*
 * Builds a no-argument handler that passes the member's userId to onOpenUser.
 */
package com.norvenor.seunative

internal fun openUserAction(onOpenUser: (String) -> Unit, m: GroupMember) =
    { onOpenUser(m.userId) }
