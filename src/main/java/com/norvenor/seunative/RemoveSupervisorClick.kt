/*
 * Click handler that gives runAction a new RemoveSupervisorAction for this id and tick, together
 * with a fixed Arabic message string.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState

internal class RemoveSupervisorClick(private val runAction: (suspend () -> Unit, String) -> Unit, private val id: String, private val tick: MutableIntState) : () -> Unit {
    override fun invoke() {
        runAction(RemoveSupervisorAction(id, tick), "تم إلغاء الإدارة")
    }
}
