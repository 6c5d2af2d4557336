/*
 * Click handler that gives runAction a new AppointSupervisorAction for this id and tick, together
 * with a fixed Arabic message string.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState

internal class AppointSupervisorClick(private val runAction: (suspend () -> Unit, String) -> Unit, private val id: String, private val tick: MutableIntState) : () -> Unit {
    override fun invoke() {
        runAction(AppointSupervisorAction(id, tick), "تم تعيين مشرف")
    }
}
