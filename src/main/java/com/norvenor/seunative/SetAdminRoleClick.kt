/*
 * Click handler that gives runAction a new SetAdminRoleAction for this id and tick, together with
 * a fixed Arabic message string.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState

internal class SetAdminRoleClick(private val runAction: (suspend () -> Unit, String) -> Unit, private val id: String, private val tick: MutableIntState) : () -> Unit {
    override fun invoke() {
        runAction(SetAdminRoleAction(id, tick), "تم تعيين مسؤول")
    }
}
