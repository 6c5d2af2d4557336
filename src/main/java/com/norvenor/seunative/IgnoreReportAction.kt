/*
 * Click handler that gives run an IgnoreReportAndReload for the report along with a message string.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

class IgnoreReportAction(private val run: (suspend () -> Unit, String) -> Unit, private val report: JSONObject, private val tick: MutableIntState) : () -> Unit {
    override operator fun invoke() {
        run(IgnoreReportAndReload(report, tick), "تم التجاهل")
    }
}
