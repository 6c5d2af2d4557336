/*
 * Runs ApproveVerificationAction through io, then increments tick; an exception from io skips the
 * increment.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

suspend fun approveVerification(
    x: JSONObject,
    tick: MutableIntState
) {
    io(ApproveVerificationAction(x))
    tick.intValue = tick.intValue + 1
}
