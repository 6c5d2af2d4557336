/*
 * Runs RejectVerificationAction through io, then increments tick; the increment is skipped when io
 * throws.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

suspend fun rejectVerification(
    x: JSONObject,
    tick: MutableIntState
) {
    io(RejectVerificationAction(x))
    tick.intValue = tick.intValue + 1
}
