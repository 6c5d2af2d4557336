/*
 * Runs ResolveIgnoreRpc for the report through io, then adds one to the reports tick.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

/** Dismisses the report off the main thread, then bumps the reports tick. */
class IgnoreReportAndReload(private val report: JSONObject, private val tick: MutableIntState) : suspend () -> Unit {
    override suspend operator fun invoke() {
        io(ResolveIgnoreRpc(report))
        // Shares the reports counter with RemoveReportedPostAndReload, so either way of resolving
        // reloads the same list.
        writeReportsTick(tick, readReportsTick(tick) + 1)
    }
}
