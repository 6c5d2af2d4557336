/*
 * Shows one of two label strings in the row, chosen by u's verified_manual flag.
 */
package com.norvenor.seunative

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

/** نص زر التوثيق الديناميكي. */
@Composable
private fun RowScope.VerifyButtonLabel(u: JSONObject) {
    // A missing flag reads as false and gives the second string.
    Text(if (u.optBoolean("verified_manual")) {
        "\u0625\u0644\u063a\u0627\u0621 \u0627\u0644\u062a\u0648\u062b\u064a\u0642"
    } else {
        "\u062a\u0648\u062b\u064a\u0642"
    })
}

/** The verify button's content for [u] (AdminUsersItem). */
internal fun adminVerifyLabel(u: JSONObject): @Composable RowScope.() -> Unit = { VerifyButtonLabel(u) }
