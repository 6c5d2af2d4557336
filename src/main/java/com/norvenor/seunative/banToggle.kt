/*
 * Runs BanToggleAction through io, then increments tick; the increment is skipped when io throws.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

suspend fun banToggle(
    u: JSONObject, target: String,
    tick: MutableIntState
) {
    io(BanToggleAction(u,target))
    tick.intValue = tick.intValue + 1
}
