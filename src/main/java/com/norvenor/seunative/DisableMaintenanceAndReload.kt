/*
 * Restarts the app (maintenance off) through io, then adds one to the shared tick so anything keyed on it
 * reloads.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState

/** Turns maintenance off off the main thread, then bumps the tick so the screen reloads. */
class DisableMaintenanceAndReload(private val tick: MutableIntState) : suspend () -> Unit {
    override suspend operator fun invoke() {
        io(AdminOwnerToolsDisableMaintenance)
        // The tick is read only after io returns, so the bump follows the finished call; 3 becomes
        // 4.
        writeOwnerTick(tick, readOwnerTick(tick) + 1)
    }
}
