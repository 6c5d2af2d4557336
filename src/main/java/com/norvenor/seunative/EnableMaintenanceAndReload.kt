/*
 * Runs SetMaintenanceRpc through io and, once it returns, raises the owner-tools tick by one.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState

/** Enables maintenance off the main thread, then bumps the tick so the screen reloads. */
class EnableMaintenanceAndReload(private val tick: MutableIntState) : suspend () -> Unit {
    override suspend operator fun invoke() {
        io(SetMaintenanceRpc)
        // Uses the owner-tools tick helpers, so this bumps the same counter as DisableMaintenanceAndReload.
        writeOwnerTick(tick, readOwnerTick(tick) + 1)
    }
}
