/*
 * Returns a lambda that sets the menu state to false when called.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal fun closeMenuAction(menu: MutableState<Boolean>) =
    { menu.value = false }
