/*
 * Runs ApproveVerificationAction through io, then increments tick; an exception from io skips the
 * increment.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

suspend fun approveVerification(
    request: JSONObject,
    tick: MutableIntState
) {
    io(ApproveVerificationAction(request))
    tick.intValue = tick.intValue + 1
}
