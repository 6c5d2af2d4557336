/*
 * Lifts the ban on target through the unban_user RPC, run by runBlock with a fixed message string.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

/** الدالة الفعلية للضغط على زر إلغاء الحظر. [invoke] **/
private class UnbanAction(
    private val runBlock: (suspend () -> Unit, String?) -> Unit,
    private val target: String,
    private val tick: MutableIntState
) : () -> Unit {
    override fun invoke() {
        runBlock({
            io { Sb.rpc("unban_user", JSONObject().put("target", target)) }
            // Runs only after io returns without throwing, so the caller's shared counter changes
            // only on success.
            tick.intValue++
        }, "\u062a\u0645 \u0625\u0644\u063a\u0627\u0621 \u0627\u0644\u062d\u0638\u0631")
    }
}

/** The users-list unban button (AdminUsersItem). */
internal fun adminUnbanClick(run: (suspend () -> Unit, String?) -> Unit, uid: String, tick: MutableIntState): () -> Unit = UnbanAction(run, uid, tick)
