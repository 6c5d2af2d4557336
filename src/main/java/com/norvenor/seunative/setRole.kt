/*
 * Runs SetAdminRoleAction through io, then increments tick; a throw from io skips the increment.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState

suspend fun setRole(target: String, tick: MutableIntState) {
    io(SetAdminRoleAction(target))
    tick.intValue = tick.intValue + 1
}
