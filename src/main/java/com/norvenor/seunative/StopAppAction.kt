/*
 * Click handler that closes the confirmation, then hands run an EnableMaintenanceAndReload and a
 * message string.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class StopAppAction(private val run: (suspend () -> Unit, String) -> Unit, private val confirm: MutableState<Boolean>, private val tick: MutableIntState) : () -> Unit {
    override operator fun invoke() {
        // The confirmation is closed before run is given the work.
        writeKillActive(confirm, false)
        run(EnableMaintenanceAndReload(tick), "تم إيقاف التطبيق")
    }
}
