/*
 * Toggles a user's manual verification through set_verified, handed to runBlock together with a
 * message string.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

/** الدالة الفعلية للضغط على زر التوثيق. [invoke] **/
private class VerifyToggleAction(
    private val runBlock: (suspend () -> Unit, String?) -> Unit,
    private val target: String,
    private val u: JSONObject,
    private val tick: MutableIntState
) : () -> Unit {
    override fun invoke() {
        runBlock({
            // v is the negation of u's verified_manual; a missing key reads as false, so v is sent
            // as true.
            io { Sb.rpc("set_verified",
                JSONObject().put("target", target).put("v", !u.optBoolean("verified_manual"))) }
            tick.intValue++
        }, "تم")
    }
}
