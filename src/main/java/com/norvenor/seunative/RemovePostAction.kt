/*
 * Click handler for one report x that gives run a RemoveReportedPostAndReload and a message; unlike
 * StopAppAction it closes no confirmation.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

class RemovePostAction(private val run: (suspend () -> Unit, String) -> Unit, private val x: JSONObject, private val tick: MutableIntState) : () -> Unit {
    override operator fun invoke() {
        run(RemoveReportedPostAndReload(x, tick), "تم حذف المنشور")
    }
}
