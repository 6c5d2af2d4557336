/*
 * Runs SetVerifiedAction through io, then bumps tick so readers of the counter see a change.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

suspend fun setVerified(
    target: String, u: JSONObject,
    tick: MutableIntState
) {
    io(SetVerifiedAction(target,u))
    // Reached only when io returns without throwing, so a failed call leaves tick unchanged.
    tick.intValue = tick.intValue + 1
}

/** The users-list verify button (AdminUsersItem): the same run as AdminUsersScreen's onVerify. */
internal fun adminVerifyClick(run: (suspend () -> Unit, String?) -> Unit, uid: String, u: JSONObject, tick: MutableIntState): () -> Unit =
    { run({ setVerified(uid, u, tick) }, "تم") }
