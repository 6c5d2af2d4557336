/*
 * Sends the trimmed code to the redeem_code RPC inside io and writes an Arabic status message into
 * info. On success it clears code, increments reload and refreshes locked through loadLocked.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import org.json.JSONObject

internal suspend fun redeemLibraryCode(
    info:MutableState<String>,
    code:MutableState<String>,
    reload:MutableIntState,
    locked:MutableState<List<JSONObject>>
) {
    info.value = ""
    try {
        val r: JSONObject? = io {
            Sb.rpcObj("redeem_code", JSONObject().put("c", code.value.trim()))
        }
        // A null result, or a missing ok field, counts as failure.
        if (r != null && r.optBoolean("ok", false)) {
            info.value = if (str(r, "kind") == "premium") "تم تفعيل Premium" else "تم فتح المادة"
            code.value = ""
            reload.intValue = reload.intValue + 1
            loadLocked(locked)
        } else {
            val err = r?.let { str(it, "error") }
            // Only the error too_many gets the rate-limit message. Any other error, or a null
            // result, gets the generic invalid-code message.
            info.value =
                if (err == "too_many") "محاولات كثيرة، حاول بعد ساعة"
                else "الكود غير صحيح أو منتهي أو مستخدم"
        }
    } catch (e: ApiError) {
        info.value = "الكود غير صحيح أو منتهي أو مستخدم"
    } catch (e: Exception) {
        info.value = "تعذر الاتصال"
    }
}
