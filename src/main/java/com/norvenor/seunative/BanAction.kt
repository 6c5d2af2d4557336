/*
 * Bans target through ban_user; unlike the other actions, invoke takes the reason string as its
 * argument.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

/** الدالة الفعلية للضغط على زر الحظر. [invoke] **/
internal class BanAction(
    private val runBlock: (suspend () -> Unit, String?) -> Unit,
    private val target: String,
    private val tick: MutableIntState
) : (String) -> Unit {
    override fun invoke(reason: String) {
        runBlock({
            // reason is passed through unchecked, so an empty string is sent as it is.
            io { Sb.rpc("ban_user",
                JSONObject().put("target", target).put("reason", reason)) }
            tick.intValue++
        }, "تم الحظر")
    }
}

/** The users-list ban with a reason (AdminUsersItem → AdminBanButton). */
internal fun adminBanClick(run: (suspend () -> Unit, String?) -> Unit, uid: String, tick: MutableIntState): (String) -> Unit = BanAction(run, uid, tick)
