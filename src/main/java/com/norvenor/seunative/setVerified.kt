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
