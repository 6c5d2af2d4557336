/*
 * Sets the shared menu flag to false, marking the menu as closed.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class MenuClose(private val menu: MutableState<Boolean>) : () -> Unit { override fun invoke() { menu.value = false } }
