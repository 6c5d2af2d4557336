/*
 * Wraps the form's states in a no-argument callback that hands createAdminCode to run, along with
 * a success message.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class AdminCodeCreateClick(
    private val run: (suspend () -> Unit, String) -> Unit,
    private val kind: MutableState<String>,
    private val itemId: MutableState<String>,
    private val days: MutableState<String>,
    private val uses: MutableState<String>,
    private val hours: MutableState<String>,
    private val note: MutableState<String>,
    private val last: MutableState<String>,
    private val tick: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // run gets the suspend work and the message, and decides how and when the work executes.
        run({ createAdminCode(kind, itemId, days, uses, hours, note, last, tick) }, "تم إنشاء الكود")
    }
}
