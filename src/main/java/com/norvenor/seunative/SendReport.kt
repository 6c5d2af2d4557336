/*
 * Inserts the profile report (ReportProfileInsert) inside io and then sets msg to one of two translated strings: the first once
 * the call returns, the second if it throws.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

/** Reports [userId] on behalf of [myId] and shows the outcome in [msg]. */
internal suspend fun sendReport(myId: String, userId: String, msg: MutableState<String>) {
    try {
        io(ReportProfileInsert(myId, userId))
        msg.value = tr("\u062a\u0645 \u0625\u0631\u0633\u0627\u0644 \u0627\u0644\u0628\u0644\u0627\u063a \u0644\u0644\u0625\u062f\u0627\u0631\u0629")
    } catch (_: Exception) {
        // Any Exception from io or the insert ends here and is not rethrown, so the caller only
        // sees msg change.
        msg.value = tr("\u062a\u0639\u0630\u0631 \u0625\u0631\u0633\u0627\u0644 \u0627\u0644\u0628\u0644\u0627\u063a")
    }
}
