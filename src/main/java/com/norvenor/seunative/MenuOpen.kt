/*
 * Sets the shared menu flag to true, marking the menu as expanded.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class MenuOpen(private val menu: MutableState<Boolean>) : () -> Unit { override fun invoke() { menu.value = true } }
