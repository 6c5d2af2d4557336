/*
 * Clears the menu flag first, so the menu is closed, then runs the report callback.
 */
package com.norvenor.seunative

import androidx.compose.runtime.MutableState

internal class ReportClick(private val onReport: () -> Unit, private val menu: MutableState<Boolean>) : () -> Unit { override fun invoke() { menu.value = false; onReport() } }
