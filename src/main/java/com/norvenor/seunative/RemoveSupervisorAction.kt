/*
 * Runs RemoveSupervisorCall through io, then increments tick; if io throws, tick stays unchanged.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState

internal class RemoveSupervisorAction(private val id: String, private val tick: MutableIntState) :
    suspend () -> Unit {
    override suspend fun invoke() { io(RemoveSupervisorCall(id)); tick.intValue += 1 }
}
