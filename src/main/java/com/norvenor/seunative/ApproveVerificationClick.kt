/*
 * Turns a click into one call to run, passing a suspend lambda that approves request and bumps tick,
 * plus a fixed message string.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

class ApproveVerificationClick(
    private val run: (suspend () -> Unit, String) -> Unit,
    private val request: JSONObject,
    private val tick: MutableIntState
) : () -> Unit {

    /**
     * Only the lambda is handed over here; when or whether it executes is decided by run.
     */
    override fun invoke() {
        run(
            { approveVerification(request, tick) },
            "تم القبول"
        )
    }
}
