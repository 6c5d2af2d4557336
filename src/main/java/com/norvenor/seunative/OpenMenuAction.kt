/*
 * Returns a lambda that sets the menu state to true when called.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal fun openMenuAction(menu: MutableState<Boolean>) =
    { menu.value = true }
