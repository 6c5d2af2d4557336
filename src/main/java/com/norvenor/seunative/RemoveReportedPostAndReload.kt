/*
 * Wraps ResolveRemovePostRpc for x in io, then adds one to the reports tick, not the owner-tools
 * one, so the reports list reloads.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

/** Removes the reported post off the main thread, then bumps the reports tick. */
class RemoveReportedPostAndReload(private val x: JSONObject, private val tick: MutableIntState) : suspend () -> Unit {
    override suspend operator fun invoke() {
        io(ResolveRemovePostRpc(x))
        // The tick is read only after io returns; 7 becomes 8.
        writeReportsTick(tick, readReportsTick(tick) + 1)
    }
}
