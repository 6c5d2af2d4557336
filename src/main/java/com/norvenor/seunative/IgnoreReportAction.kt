/*
 * Click handler that gives run an IgnoreReportAndReload for report x along with a message string.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

class IgnoreReportAction(private val run: (suspend () -> Unit, String) -> Unit, private val x: JSONObject, private val tick: MutableIntState) : () -> Unit {
    override operator fun invoke() {
        run(IgnoreReportAndReload(x, tick), "تم التجاهل")
    }
}
