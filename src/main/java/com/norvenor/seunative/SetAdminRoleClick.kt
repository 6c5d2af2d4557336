/*
 * Click handler that gives runAction setRole for this id and tick (set_role to admin, then tick),
 * together with a fixed Arabic message string.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableIntState

internal class SetAdminRoleClick(private val runAction: (suspend () -> Unit, String) -> Unit, private val id: String, private val tick: MutableIntState) : () -> Unit {
    override fun invoke() {
        runAction({ setRole(id, tick) }, "تم تعيين مسؤول")
    }
}
